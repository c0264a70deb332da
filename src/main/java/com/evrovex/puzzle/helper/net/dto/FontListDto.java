/*
 * Holds the reply listing the available fonts. The list and all five string fields start empty, so
 * a value that is never filled reads as an empty string instead of null.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts on offer.
 */
public final class FontListDto extends BaseDto {
    private List<Font> list = new ArrayList<>();

    public final List<Font> getList() {
        return this.list;
    }

    /**
     * Each font carries an id, a key, a display name, a thumbnail URL and an fontMd5 string, all
     * passed through unchanged.
     */
    public static final class Font {
        private String fontId = "";
        private String fontKey = "";
        private String fontName = "";
        private String thumbImg = "";
        private String fontMd5 = "";

        public final String getFontId() {
            return this.fontId;
        }

        public final String getFontKey() {
            return this.fontKey;
        }

        public final String getFontName() {
            return this.fontName;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }

        public final String getFontMd5() {
            return this.fontMd5;
        }
    }
}
