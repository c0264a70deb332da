/*
 * Holds a photo-frame widget's settings: an image string, a filter by id and name with intensity
 * and local path, x and y offsets, an image scale and degree, and an override size. All fields are
 * plain values with getters and setters and no derived state. It overrides neither
 * getUploadResource nor setRemoteResUrl, so those behave as the base class defines them.
 */
package com.evrovex.puzzle.model.editor;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import annotation.FieldFlag;

public final class PhotoFrameWidgetModel extends WidgetBaseModel {
    private String filterId;
    private float filterIntensity;
    /**
     * Offsets and imageDegree are not set in the constructor and start at 0.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Starts at MIN_VALUE on both sides, far outside any pixel size, so a caller can tell it from
     * a size that was set.
     */
    @FieldFlag
    private android.util.Size overrideSize;
    private float imageScale;
    private float imageDegree;
    private String filter;
    @FieldFlag
    private String localFilterPath;
    private String image;

    public final String getFilter() {
        return this.filter;
    }

    public final String getFilterId() {
        return this.filterId;
    }

    public final float getFilterIntensity() {
        return this.filterIntensity;
    }

    public final String getImage() {
        return this.image;
    }

    public final float getImageDegree() {
        return this.imageDegree;
    }

    public final float getImageScale() {
        return this.imageScale;
    }

    public final String getLocalFilterPath() {
        return this.localFilterPath;
    }

    public final float getOffsetX() {
        return this.offsetX;
    }

    public final float getOffsetY() {
        return this.offsetY;
    }

    public final android.util.Size getOverrideSize() {
        return this.overrideSize;
    }

    public PhotoFrameWidgetModel() {
        this(new android.util.Size(0, 0));
    }

    public PhotoFrameWidgetModel(final android.util.Size editorSize) {
        super(editorSize);
        this.setType("photoFrame");
        this.image = "";
        this.filterId = "";
        this.filter = "";
        this.localFilterPath = "";
        this.filterIntensity = 1.0f;
        // With scale 1.0 and offsets and degree at 0, a new model holds no shift, scaling or
        // rotation values.
        this.imageScale = 1.0f;
        this.overrideSize = new android.util.Size(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public final void setFilter(final String filter) {
        this.filter = filter;
    }

    public final void setFilterId(final String filterId) {
        this.filterId = filterId;
    }

    public final void setFilterIntensity(final float filterIntensity) {
        this.filterIntensity = filterIntensity;
    }

    public final void setImage(final String image) {
        this.image = image;
    }

    public final void setImageDegree(final float imageDegree) {
        this.imageDegree = imageDegree;
    }

    public final void setImageScale(final float imageScale) {
        this.imageScale = imageScale;
    }

    public final void setLocalFilterPath(final String localFilterPath) {
        this.localFilterPath = localFilterPath;
    }

    public final void setOffsetX(final float offsetX) {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(final float offsetY) {
        this.offsetY = offsetY;
    }

    public final void setOverrideSize(final android.util.Size overrideSize) {
        // Any value is stored, null included; nothing here compares it to the MIN_VALUE default.
        this.overrideSize = overrideSize;
    }
}
