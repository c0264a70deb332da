/*
 * Holds a counted list of templates. Each carries page width and height as ints, a render image
 * string, an id, a total height kept as a string, and a selection flag. The list starts empty and
 * count is independent of it. toString prints every template field.
 */
package com.evrovex.puzzle.helper.net.dto;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class TemplateListDto extends BaseDto {
    private int count;
    private List<Template> list = new ArrayList<>();

    public static final class Template {
        private int pageHeight;
        private int pageWidth;
        private String renderImg = "";
        private String templateId = "";
        /**
         * Kept as a string, unlike pageHeight and pageWidth, and never parsed here; callers that
         * need a number must convert it and handle the empty default.
         */
        private String totalHeight = "";
        /**
         * Starts false and changes only through setSelected; toString prints it alongside the data
         * fields.
         */
        private boolean isSelected;

        public final int getPageHeight() {
            return this.pageHeight;
        }

        public final int getPageWidth() {
            return this.pageWidth;
        }

        public final String getRenderImg() {
            return this.renderImg;
        }

        public final String getTemplateId() {
            return this.templateId;
        }

        public final String getTotalHeight() {
            return this.totalHeight;
        }

        public final boolean isSelected() {
            return this.isSelected;
        }

        public final void setPageHeight(int pageHeight) {
            this.pageHeight = pageHeight;
        }

        public final void setPageWidth(int pageWidth) {
            this.pageWidth = pageWidth;
        }

        public final void setRenderImg(String renderImg) {
            Intrinsics.checkNotNullParameter(renderImg, "<set-?>");
            this.renderImg = renderImg;
        }

        public final void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public final void setTemplateId(String templateId) {
            Intrinsics.checkNotNullParameter(templateId, "<set-?>");
            this.templateId = templateId;
        }

        public final void setTotalHeight(String totalHeight) {
            Intrinsics.checkNotNullParameter(totalHeight, "<set-?>");
            this.totalHeight = totalHeight;
        }

        @Override
        public String toString() {
            // Strings are wrapped in single quotes while the numbers and the flag are not. For
            // example, pageHeight 800 and templateId t1 give Template(pageHeight=800, ...,
            // templateId='t1', ...).
            return "Template(pageHeight=" + this.pageHeight + ", pageWidth=" + this.pageWidth + ", renderImg='" + this.renderImg + "', templateId='" + this.templateId + "', totalHeight='" + this.totalHeight + "', isSelected=" + this.isSelected + ")";
        }
    }

    public final int getCount() {
        return this.count;
    }

    public final List<Template> getList() {
        return this.list;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setList(List<Template> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.list = list;
    }
}
