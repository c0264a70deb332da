package com.evrovex.puzzle.helper.net.dto;

/**
 * Where a font's zip is fetched from; data is null when the reply has none.
 */
public final class FontDownloadInfo extends BaseDto {
    private Info data;

    public final Info getData() {
        return this.data;
    }

    public static final class Info {
        private String resImg = "";

        public final String getResImg() {
            return this.resImg;
        }
    }
}
