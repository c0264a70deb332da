/*
 * Holds a counted list of brands, each with an id, a name, a thumbnail string and an int flag. The
 * count is kept as given and is not compared with the list length.
 */
package com.evrovex.puzzle.helper.net.dto;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class StickerBrandListDto extends BaseDto {
    private int count;
    private List<Brand> list = new ArrayList<>();

    public static final class Brand {
        private String brandId = "";
        private String brandName = "";
        /**
         * Plain int defaulting to 0. Its getter is named isFixed and its setter setFixed, so the
         * accessor names do not follow the usual get and set pairing with the field name.
         */
        private int isFixed;
        private String thumbImg = "";

        public final String getBrandId() {
            return this.brandId;
        }

        public final String getBrandName() {
            return this.brandName;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }

        public final int isFixed() {
            return this.isFixed;
        }

        public final void setBrandId(String brandId) {
            Intrinsics.checkNotNullParameter(brandId, "<set-?>");
            this.brandId = brandId;
        }

        public final void setBrandName(String brandName) {
            Intrinsics.checkNotNullParameter(brandName, "<set-?>");
            this.brandName = brandName;
        }

        public final void setFixed(int isFixed) {
            this.isFixed = isFixed;
        }

        public final void setThumbImg(String thumbImg) {
            Intrinsics.checkNotNullParameter(thumbImg, "<set-?>");
            this.thumbImg = thumbImg;
        }
    }

    public final int getCount() {
        return this.count;
    }

    public final List<Brand> getList() {
        return this.list;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Swaps in the given list reference; a null argument throws before assignment, so this setter
     * cannot leave the list null.
     */
    public final void setList(List<Brand> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.list = list;
    }
}
