package com.evrovex.puzzle.helper.net.dto;

/**
 * Where a filter's LUT image is fetched from; data is null when the reply has none.
 */
public final class FilterInfoDto extends BaseDto {
    private FilterInfo data;

    public final FilterInfo getData() {
        return this.data;
    }

    public static final class FilterInfo {
        private String resImg = "";

        public final String getResImg() {
            return this.resImg;
        }
    }
}
