package com.evrovex.puzzle.helper.net.dto;

/**
 * Where a background's full image is fetched from; data is null when the reply has none.
 */
public final class BackgroundDownloadInfoDto extends BaseDto {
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
