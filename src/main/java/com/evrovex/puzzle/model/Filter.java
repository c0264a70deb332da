/*
 * Describes one filter with id, cover, name, tag id, label colour and resource URL strings, all
 * starting non-null, and resolves its local file by id through ResourceFiles. As a FilterItem it
 * always reports item type 0, which differs from FilterTag's 1.
 */
package com.evrovex.puzzle.model;

import adapter.FilterItem;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import app.media.ResourceFiles;

public final class Filter implements FilterItem {
    private String cover = "";
    private String id = "";
    /**
     * This hex colour string is the default label colour until setLabelColor replaces it; the
     * setter rejects null but does not check the format.
     */
    private String labelColor = "#FCB7FA";
    private String name = "";
    private String resUrl = "";
    private String tagId = "";

    public final String getCover() {
        return this.cover;
    }

    /**
     * The file is derived from the id alone, so two filters with the same id resolve to the same
     * file.
     */
    public final File getFilterFile(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ResourceFiles.INSTANCE.getFilterFileById(context, this.id);
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public final String getLabelColor() {
        return this.labelColor;
    }

    public final String getName() {
        return this.name;
    }

    public final String getResUrl() {
        return this.resUrl;
    }

    public final String getTagId() {
        return this.tagId;
    }

    public final void setCover(String cover) {
        Intrinsics.checkNotNullParameter(cover, "<set-?>");
        this.cover = cover;
    }

    public final void setId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setLabelColor(String labelColor) {
        Intrinsics.checkNotNullParameter(labelColor, "<set-?>");
        this.labelColor = labelColor;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setResUrl(String resUrl) {
        Intrinsics.checkNotNullParameter(resUrl, "<set-?>");
        this.resUrl = resUrl;
    }

    public final void setTagId(String tagId) {
        Intrinsics.checkNotNullParameter(tagId, "<set-?>");
        this.tagId = tagId;
    }

    @Override
    public String toString() {
        // Leaves out resUrl, so two filters that differ only in resource URL print the same.
        return "Filter(id='" + this.id + "', cover='" + this.cover + "', name='" + this.name + "', tagId='" + this.tagId + "', labelColor='" + this.labelColor + "')";
    }
}
