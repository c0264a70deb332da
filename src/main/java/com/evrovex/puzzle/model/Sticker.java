/*
 * Holds one sticker's id, image string and int disColor, and resolves its local file by passing
 * the id to ResourceFiles. Each string starts empty and its setter throws on null.
 */
package com.evrovex.puzzle.model;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import app.media.ResourceFiles;

public final class Sticker {
    private int disColor;
    private String id = "";
    private String resImg = "";

    public final int getDisColor() {
        return this.disColor;
    }

    public final String getId() {
        return this.id;
    }

    public final String getResImg() {
        return this.resImg;
    }

    /**
     * The lookup uses the current id, so a setId before this call changes the file returned.
     */
    public final File getStickerFile(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ResourceFiles.INSTANCE.getStickerFileById(context, this.id);
    }

    public final void setDisColor(int disColor) {
        this.disColor = disColor;
    }

    public final void setId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setResImg(String resImg) {
        Intrinsics.checkNotNullParameter(resImg, "<set-?>");
        this.resImg = resImg;
    }
}
