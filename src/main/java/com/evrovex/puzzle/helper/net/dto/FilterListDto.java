/*
 * Holds one page of filters for a tag. The list and every string field start empty, so a value
 * that is never filled reads as empty instead of null.
 */
package com.evrovex.puzzle.helper.net.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the filters of a tag.
 */
public final class FilterListDto extends BaseDto {
    private List<Filter> list = new ArrayList<>();

    public final List<Filter> getList() {
        return this.list;
    }

    public static final class Filter {
        private String filterId = "";
        private String filterName = "";
        /**
         * labelColor is kept as the raw string from the reply; nothing here parses it.
         */
        private String labelColor = "";
        private String thumbImg = "";

        public final String getFilterId() {
            return this.filterId;
        }

        public final String getFilterName() {
            return this.filterName;
        }

        public final String getLabelColor() {
            return this.labelColor;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }
    }
}
