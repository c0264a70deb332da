/*
 * Describes one font by id, key, name, md5 string, thumbnail and resource URL, and maps its id to
 * two local files through ResourceFiles: the plain font file and a zip file. It implements
 * Serializable, and every field is a String.
 */
package com.evrovex.puzzle.model;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.Serializable;

import app.media.ResourceFiles;

public final class Font implements Serializable {
    private String fontResUrl = "";
    private String id = "";
    private String key = "";
    /**
     * Stored as given; nothing here compares it with either file.
     */
    private String md5 = "";
    private String name = "";
    private String thumbImg = "";

    public final File getFontFile(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ResourceFiles.INSTANCE.getFontFileById(context, this.id);
    }

    public final String getFontResUrl() {
        return this.fontResUrl;
    }

    public final String getId() {
        return this.id;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final String getName() {
        return this.name;
    }

    public final String getThumbImg() {
        return this.thumbImg;
    }

    /**
     * Appends .zip to the id before the lookup, so id f12 becomes f12.zip. Both files come from
     * the same getFontFileById call and differ only in the name passed.
     */
    public final File getZipFontFile(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ResourceFiles.INSTANCE.getFontFileById(context, this.id + ".zip");
    }

    public final void setFontResUrl(String fontResUrl) {
        Intrinsics.checkNotNullParameter(fontResUrl, "<set-?>");
        this.fontResUrl = fontResUrl;
    }

    public final void setId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setKey(String key) {
        Intrinsics.checkNotNullParameter(key, "<set-?>");
        this.key = key;
    }

    public final void setMd5(String md5) {
        Intrinsics.checkNotNullParameter(md5, "<set-?>");
        this.md5 = md5;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setThumbImg(String thumbImg) {
        Intrinsics.checkNotNullParameter(thumbImg, "<set-?>");
        this.thumbImg = thumbImg;
    }
}
