/*
 * Describes one background choice by id, name, thumbnail string and an int type, and resolves its
 * local file by id through ResourceFiles. As a FilterItem it reports its type as the item type, so
 * getItemType and getType always agree. bgResUrl is not a constructor argument; it starts empty
 * and changes only through setBgResUrl.
 */
package com.evrovex.puzzle.model;

import adapter.FilterItem;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import app.media.ResourceFiles;

public final class Background implements FilterItem {
    /**
     * These are the type values this class names; TYPE_BACKGROUND is the one the default-argument
     * constructor falls back to.
     */
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_CUSTOM = 2;
    /**
     * Holds no members beyond its constructors and exists only as a single static instance on the
     * class.
     */
    public static final Companion Companion = new Companion(null);
    private String bgResUrl;
    private String id;
    private String name;
    private String thumbImg;
    private int type;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public Background(String id, String name, String thumbImg, int type) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(thumbImg, "thumbImg");
        this.id = id;
        this.name = name;
        this.thumbImg = thumbImg;
        this.type = type;
        this.bgResUrl = "";
    }

    /**
     * Looks the file up by the current id, so calling setId later changes which file this returns;
     * the id is passed to ResourceFiles unchanged.
     */
    public final File getBackgroundFile(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ResourceFiles.INSTANCE.getBackgroundFileById(context, this.id);
    }

    public final String getBgResUrl() {
        return this.bgResUrl;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public int getItemType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final String getThumbImg() {
        return this.thumbImg;
    }

    public final int getType() {
        return this.type;
    }

    public final void setBgResUrl(String bgResUrl) {
        Intrinsics.checkNotNullParameter(bgResUrl, "<set-?>");
        this.bgResUrl = bgResUrl;
    }

    public final void setId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setThumbImg(String thumbImg) {
        Intrinsics.checkNotNullParameter(thumbImg, "<set-?>");
        this.thumbImg = thumbImg;
    }

    public final void setType(int type) {
        this.type = type;
    }

    // Default-argument constructor: when bit 8 of the mask is set, type defaults to TYPE_BACKGROUND.
    public Background(String id, String name, String thumbImg, int type, int mask, DefaultConstructorMarker marker) {
        // Example: with mask 8 the passed type is ignored and the result is TYPE_BACKGROUND; with
        // mask 0 the passed type, say TYPE_CUSTOM, is kept.
        this(id, name, thumbImg, (mask & 8) != 0 ? TYPE_BACKGROUND : type);
    }
}
