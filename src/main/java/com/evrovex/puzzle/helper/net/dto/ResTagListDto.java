/*
 * Holds a counted list of tags, each a pair of id and name strings. The count is stored as given
 * and is never checked against the list size, and the list starts empty rather than null.
 */
package com.evrovex.puzzle.helper.net.dto;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ResTagListDto extends BaseDto {
    private int count;
    private List<Tag> list = new ArrayList<>();

    public final int getCount() {
        return this.count;
    }

    public final List<Tag> getList() {
        return this.list;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Replaces the list reference itself, not its contents. A null argument throws before the
     * field changes, so this setter cannot make getList return null.
     */
    public final void setList(List<Tag> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.list = list;
    }

    public static final class Tag {
        private String tagId = "";
        private String tagName = "";

        public final String getTagId() {
            return this.tagId;
        }

        public final String getTagName() {
            return this.tagName;
        }

        public final void setTagId(String tagId) {
            Intrinsics.checkNotNullParameter(tagId, "<set-?>");
            this.tagId = tagId;
        }

        public final void setTagName(String tagName) {
            Intrinsics.checkNotNullParameter(tagName, "<set-?>");
            this.tagName = tagName;
        }
    }
}
