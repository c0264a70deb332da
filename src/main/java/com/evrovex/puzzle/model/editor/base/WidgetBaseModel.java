/*
 * Holds a widget's placement inside an editor container in two forms kept side by side: absolute
 * pixels (centre, width, height) and the same values as fractions of the container size. Each of
 * the four pixel setters recomputes its matching ratio from the current container on every write,
 * so the two forms stay in step. setEditorSize turns stored ratios back into pixels for a new
 * container, while updateEditorSize keeps the pixels and rederives the ratios. Rotation, alpha,
 * flip, z-order and type are plain fields with no link to the container.
 */
package com.evrovex.puzzle.model.editor.base;

import android.util.Size;

import kotlin.jvm.internal.Intrinsics;

import annotation.Tracked;

import java.io.File;

/**
 * 所有组件实体类的基类
 */
public class WidgetBaseModel {

    /**
     * Reference size that every ratio is measured against; the constructor and setters reject null
     * through the Kotlin checks, throwing instead of storing it.
     */
    @Tracked
    private Size containerSize;
    private String type;
    private int zIndex;

    // 中心x、y坐标
    @Tracked
    private float centerX;
    @Tracked
    private float centerY;

    // 相对于centerX，centerY，视图的宽高
    @Tracked
    private float width;
    @Tracked
    private float height;

    /**
     * Stored exactly as given, with no wrapping into a range.
     */
    private float degree;
    // 透明度
    private float alpha;

    /**
     * Fractions of the container: the x and width ratios are over the container width, the y and
     * height ratios over its height. For a 1000x500 container, centerX 250 gives 0.25. The ratio
     * setters below write only the ratio and leave the pixel fields unchanged until setEditorSize
     * runs.
     */
    private float centerXRatio;
    private float centerYRatio;
    private float widthRatio;
    private float heightRatio;

    /**
     * 控制组件是否处于交互式状态
     */
    private boolean isInteractive;

    private boolean isFlipped;

    /**
     * Starts with an empty type, full opacity and interaction on; position, size and all ratios
     * start at zero.
     */
    public WidgetBaseModel(Size editorSize) {
        Intrinsics.checkNotNullParameter(editorSize, "editorSize");
        this.containerSize = editorSize;
        this.type = "";
        this.alpha = 1.0f;
        this.isInteractive = true;
    }

    public final float getCenterXRatio() {
        return centerXRatio;
    }

    public final float getCenterYRatio() {
        return centerYRatio;
    }

    public final float getWidthRatio() {
        return widthRatio;
    }

    public final float getHeightRatio() {
        return heightRatio;
    }

    public final void setCenterXRatio(float v) {
        centerXRatio = v;
    }

    public final void setCenterYRatio(float v) {
        centerYRatio = v;
    }

    public final void setWidthRatio(float v) {
        widthRatio = v;
    }

    public final void setHeightRatio(float v) {
        heightRatio = v;
    }

    /**
     * Rescales the widget to a new container by rebuilding each pixel value from its ratio, e.g.
     * centerXRatio 0.25 on a 2000-wide container gives centerX 500. The container must be assigned
     * first, because the setters called here divide by containerSize to rederive the ratios, which
     * then come back equal to the ones used, up to float rounding.
     */
    public void setEditorSize(Size size) {
        Intrinsics.checkNotNullParameter(size, "containerSize");
        this.containerSize = size;

        setCenterX(this.centerXRatio * size.getWidth());
        setCenterY(this.centerYRatio * size.getHeight());
        setWidth(this.widthRatio * size.getWidth());
        setHeight(this.heightRatio * size.getHeight());
    }

    /**
     * The reverse of setEditorSize: pixel values stay put and ratios are recomputed against the
     * new size, so the widget keeps its absolute position while its relative placement changes.
     * With centerX 300 and a new width of 600, centerXRatio becomes 0.5.
     */
    public void updateEditorSize(Size editorSize) {
        Intrinsics.checkNotNullParameter(editorSize, "editorSize");
        this.containerSize = editorSize;

        // Float division, so a zero width or height yields Infinity or NaN instead of throwing.
        centerXRatio = 1.0f * centerX / editorSize.getWidth();
        centerYRatio = 1.0f * centerY / containerSize.getHeight();

        widthRatio = 1.0f * width / containerSize.getWidth();
        heightRatio = 1.0f * height / containerSize.getHeight();
    }

    /**
     * The base version only rejects null; the method is not final, so a subclass can override it
     * to use the URL.
     */
    public void setRemoteResUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
    }

    /**
     * Returns null in this class; a caller gets a file only from a subclass that overrides it.
     */
    public File getUploadResource() {
        return null;
    }

    public final Size getContainerSize() {
        return containerSize;
    }

    /**
     * Unlike setEditorSize and updateEditorSize, this only swaps the reference size: neither
     * pixels nor ratios are recomputed, so the ratios stay relative to the old container until a
     * pixel setter runs.
     */
    public final void setContainerSize(Size size) {
        Intrinsics.checkNotNullParameter(size, "<set-?>");
        this.containerSize = size;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String v) {
        Intrinsics.checkNotNullParameter(v, "<set-?>");
        this.type = v;
    }

    public final int getZIndex() {
        return zIndex;
    }

    public final void setZIndex(int v) {
        this.zIndex = v;
    }

    public final float getCenterX() {
        return centerX;
    }

    /**
     * Divides by the current container width before storing the pixel value, e.g. 300 on a
     * 1200-wide container stores a ratio of 0.25; setEditorSize relies on this to keep the ratios
     * current.
     */
    public final void setCenterX(float v) {
        this.centerXRatio = v * 1.0f / containerSize.getWidth();
        this.centerX = v;
    }

    public final float getCenterY() {
        return centerY;
    }

    public final void setCenterY(float v) {
        this.centerYRatio = v * 1.0f / containerSize.getHeight();
        this.centerY = v;
    }

    public final float getWidth() {
        return width;
    }

    public final void setWidth(float v) {
        this.widthRatio = v * 1.0f / containerSize.getWidth();
        this.width = v;
    }

    public final float getHeight() {
        return height;
    }

    public final void setHeight(float v) {
        this.heightRatio = v * 1.0f / containerSize.getHeight();
        this.height = v;
    }

    public final float getDegree() {
        return degree;
    }

    public final void setDegree(float v) {
        this.degree = v;
    }

    public final float getAlpha() {
        return alpha;
    }

    public final void setAlpha(float v) {
        this.alpha = v;
    }

    public final boolean isInteractive() {
        return isInteractive;
    }

    public final void setInteractive(boolean v) {
        this.isInteractive = v;
    }

    public final boolean isFlipped() {
        return isFlipped;
    }

    public final void setFlipped(boolean v) {
        this.isFlipped = v;
    }

    @Override
    public String toString() {
        return "WidgetBaseModel(containerSize=" + containerSize + ", type='" + type + "', zIndex=" + zIndex +
                ", centerX=" + centerX + ", centerY=" + centerY + ", width=" + width + ", height=" + height +
                ", centerXRatio=" + centerXRatio + ", centerYRatio=" + centerYRatio +
                ", widthRatio=" + widthRatio + ", heightRatio=" + heightRatio + ", degree=" + degree +
                ", isInteractive=" + isInteractive + ")";
    }
}
