/*
 * Pairs a tag id with a display name and reports a fixed FilterItem type of 1, distinct from
 * Filter's 0; toString quotes both strings.
 */
package com.evrovex.puzzle.model;

import adapter.FilterItem;

import kotlin.jvm.internal.Intrinsics;

public final class FilterTag implements FilterItem {
    private String id = "";
    private String name = "";

    public final String getId() {
        return this.id;
    }

    @Override
    public int getItemType() {
        // The same for every instance, unlike Background, whose item type follows its mutable type
        // field.
        return 1;
    }

    public final String getName() {
        return this.name;
    }

    public final void setId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    @Override
    public String toString() {
        return "FilterTag(id='" + this.id + "', name='" + this.name + "')";
    }
}
