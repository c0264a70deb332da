/*
 * Holds a sticker widget's settings: a preset stickerId, a local image path, a remote image URL, a
 * scale starting at 1.0 and a disColor int left at 0. getUploadResource returns the local file
 * only when stickerId is blank. setRemoteResUrl writes image alone, so localImage and stickerId
 * keep their values.
 */
package com.evrovex.puzzle.model.editor;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import java.io.File;

import kotlin.text.StringsKt;

import annotation.FieldFlag;

public final class StickerWidgetModel extends WidgetBaseModel {
    private int disColor;
    private String stickerId;
    @FieldFlag
    private String localImage;
    @FieldFlag
    private float scale;
    private String image;

    public final int getDisColor() {
        return this.disColor;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getLocalImage() {
        return this.localImage;
    }

    public final float getScale() {
        return this.scale;
    }

    public final String getStickerId() {
        return this.stickerId;
    }

    public StickerWidgetModel() {
        this(new android.util.Size(0, 0));
    }

    public StickerWidgetModel(final android.util.Size containerSize) {
        super(containerSize);
        this.setType("sticker");
        this.stickerId = "";
        this.image = "";
        this.localImage = "";
        this.scale = 1.0f;
    }

    @Override
    public File getUploadResource() {
        // only a local image that is not a preset sticker needs uploading
        if (!StringsKt.isBlank(this.stickerId)) {
            // A preset id wins even when localImage is also set.
            return null;
        }
        if (StringsKt.isBlank(this.localImage)) {
            return null;
        }
        // The File only wraps the path; its existence is not checked.
        return new File(this.localImage);
    }

    public final void setDisColor(final int disColor) {
        // Stored as given; no range or format check is made.
        this.disColor = disColor;
    }

    public final void setImage(final String image) {
        this.image = image;
    }

    public final void setLocalImage(final String localImage) {
        this.localImage = localImage;
    }

    @Override
    public void setRemoteResUrl(final String url) {
        // Repeated calls just overwrite image; getUploadResource still returns the same local
        // file.
        this.image = url;
    }

    public final void setScale(final float scale) {
        this.scale = scale;
    }

    public final void setStickerId(final String stickerId) {
        this.stickerId = stickerId;
    }
}
