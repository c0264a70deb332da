/*
 * Holds one page of the background list reply. Every field starts as an empty list or an empty
 * string, so an unfilled instance reads as empty rather than null.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of background textures.
 */
public final class BackgroundListDto extends BaseDto {
    private List<Background> list = new ArrayList<>();

    public final List<Background> getList() {
        return this.list;
    }

    /**
     * Each entry carries an id, a name and a thumbnail URL string.
     */
    public static final class Background {
        private String bgId = "";
        private String bgName = "";
        private String thumbImg = "";

        public final String getBgId() {
            return this.bgId;
        }

        public final String getBgName() {
            return this.bgName;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }
    }
}
