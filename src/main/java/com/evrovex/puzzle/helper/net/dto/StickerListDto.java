/*
 * Holds a counted list of sticker entries, each with an id string, an image string and an int. The
 * list starts empty, and count is stored without being checked against it.
 */
package com.evrovex.puzzle.helper.net.dto;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class StickerListDto extends BaseDto {
    private int count;
    private List<Sticker> list = new ArrayList<>();

    /**
     * discolor is a plain int that defaults to 0 and is not interpreted here. This type is
     * separate from com.evrovex.puzzle.model.Sticker, whose id and disColor fields are named
     * differently.
     */
    public static final class Sticker {
        private int discolor;
        private String pasterId = "";
        private String resImg = "";

        public final int getDiscolor() {
            return this.discolor;
        }

        public final String getPasterId() {
            return this.pasterId;
        }

        public final String getResImg() {
            return this.resImg;
        }

        public final void setDiscolor(int discolor) {
            this.discolor = discolor;
        }

        public final void setPasterId(String pasterId) {
            Intrinsics.checkNotNullParameter(pasterId, "<set-?>");
            this.pasterId = pasterId;
        }

        public final void setResImg(String resImg) {
            Intrinsics.checkNotNullParameter(resImg, "<set-?>");
            this.resImg = resImg;
        }
    }

    /**
     * Returns the stored count, which can differ from getList().size() because neither setter
     * updates the other value.
     */
    public final int getCount() {
        return this.count;
    }

    public final List<Sticker> getList() {
        return this.list;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Replaces the list reference, not its items; a null argument throws first, so this setter
     * cannot make getList return null.
     */
    public final void setList(List<Sticker> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.list = list;
    }
}
