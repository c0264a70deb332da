/*
 * Holds an image widget's settings: an image id and image string, a filter by id and name with
 * intensity and local path, and template and user scale factors. getUploadResource and
 * setRemoteResUrl share the image field. The first wraps any non-blank image in a File, and the
 * second overwrites it with a URL, so after a URL is stored getUploadResource wraps that URL
 * string. getFilterFile looks a filter file up by id with the caller's context.
 */
package com.evrovex.puzzle.model.editor;

import android.content.Context;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import java.io.File;

import kotlin.text.StringsKt;

import app.media.ResourceFiles;

import annotation.FieldFlag;

public final class ImageWidgetModel extends WidgetBaseModel {
    private String imageId;
    private String filterId;
    private float filterIntensity;
    @FieldFlag
    private float templateScaleFactor;
    @FieldFlag
    private float scale;
    private String image;
    private String filter;
    @FieldFlag
    private String localFilterPath;

    public final String getFilter() {
        return this.filter;
    }

    /**
     * Resolves from filterId on each call and does not read localFilterPath.
     */
    public final File getFilterFile(final Context context) {
        return ResourceFiles.INSTANCE.getFilterFileById(context, this.filterId);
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

    public final String getImageId() {
        return this.imageId;
    }

    public final String getLocalFilterPath() {
        return this.localFilterPath;
    }

    public final float getScale() {
        return this.scale;
    }

    public final float getTemplateScaleFactor() {
        return this.templateScaleFactor;
    }

    public ImageWidgetModel() {
        this(new android.util.Size(0, 0));
    }

    public ImageWidgetModel(final android.util.Size editorSize) {
        super(editorSize);
        this.setType("image");
        this.imageId = "";
        this.image = "";
        this.filterId = "";
        this.filter = "";
        this.localFilterPath = "";
        // Intensity and both scale factors start at 1.0, and every string field starts empty, so
        // no field begins as null.
        this.filterIntensity = 1.0f;
        this.templateScaleFactor = 1.0f;
        this.scale = 1.0f;
    }

    @Override
    public File getUploadResource() {
        // No id is checked here, so a non-blank imageId does not stop the image from being
        // returned.
        if (StringsKt.isBlank(this.image)) {
            return null;
        }
        return new File(this.image);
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

    public final void setImageId(final String imageId) {
        this.imageId = imageId;
    }

    public final void setLocalFilterPath(final String localFilterPath) {
        this.localFilterPath = localFilterPath;
    }

    @Override
    public void setRemoteResUrl(final String url) {
        // The previous value of image is lost; no other field keeps the local path.
        this.image = url;
    }

    public final void setScale(final float scale) {
        this.scale = scale;
    }

    public final void setTemplateScaleFactor(final float templateScaleFactor) {
        this.templateScaleFactor = templateScaleFactor;
    }
}
