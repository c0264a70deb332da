/*
 * Holds the settings of a background widget: a preset bgId, a color defaulting to white, a remote
 * image URL, a local image path, a repeat flag and an aspect ratio. getUploadResource and
 * setRemoteResUrl work as a pair. The first returns the local file only when no preset id is set.
 * The second writes a URL into image while localImage and bgId stay as they were.
 */
package com.evrovex.puzzle.model.editor;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import java.io.File;

import kotlin.text.StringsKt;

import annotation.FieldFlag;

public final class BackgroundWidgetModel extends WidgetBaseModel {
    private String bgId;
    private boolean repeat;
    private String color;
    private String image;
    @FieldFlag
    private AspectRatio aspectRatio;
    @FieldFlag
    private String localImage;

    public final AspectRatio getAspectRatio() {
        return this.aspectRatio;
    }

    public final String getBgId() {
        return this.bgId;
    }

    public final String getColor() {
        return this.color;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getLocalImage() {
        return this.localImage;
    }

    public final boolean getRepeat() {
        return this.repeat;
    }

    public BackgroundWidgetModel() {
        this(new android.util.Size(0, 0));
    }

    public BackgroundWidgetModel(final android.util.Size editorSize) {
        super(editorSize);
        this.setType("background");
        this.setCenterXRatio(0.5f);
        this.setCenterYRatio(0.5f);
        this.setWidthRatio(1.0f);
        this.setHeightRatio(1.0f);
        this.setInteractive(false);
        this.color = "#ffffff";
        this.bgId = "";
        this.image = "";
        this.localImage = "";
    }

    @Override
    public File getUploadResource() {
        // only a local image that is not a preset background needs uploading
        if (!StringsKt.isBlank(this.bgId)) {
            // A non-blank bgId wins even when localImage is also set.
            return null;
        }
        // Empty and whitespace-only paths both count as blank and give null.
        if (StringsKt.isBlank(this.localImage)) {
            return null;
        }
        // The File only wraps the path; whether it exists is not checked here.
        return new File(this.localImage);
    }

    public final void setAspectRatio(final AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public final void setBgId(final String bgId) {
        this.bgId = bgId;
    }

    public final void setColor(final String color) {
        this.color = color;
    }

    public final void setImage(final String image) {
        this.image = image;
    }

    public final void setLocalImage(final String localImage) {
        this.localImage = localImage;
    }

    @Override
    public void setRemoteResUrl(final String url) {
        // Only image changes, so getUploadResource keeps returning the same local file afterwards.
        this.image = url;
    }

    public final void setRepeat(final boolean repeat) {
        this.repeat = repeat;
    }
}
