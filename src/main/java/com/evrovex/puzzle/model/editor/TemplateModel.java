/*
 * Groups an id, a Size and a template's widget models. The constructor keeps the caller's list
 * through an unchecked cast, so getData returns that very list and changes through either
 * reference show in both.
 */
package com.evrovex.puzzle.model.editor;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import java.util.List;

import annotation.FieldFlag;

public final class TemplateModel {
    private final List<WidgetBaseModel> data;
    @FieldFlag
    private final String id;
    private final Size size;

    public final List<WidgetBaseModel> getData() {
        return this.data;
    }

    public final String getId() {
        return this.id;
    }

    public final Size getSize() {
        return this.size;
    }

    public TemplateModel(final String id, final Size size, final List<? extends WidgetBaseModel> data) {
        super();
        this.id = id;
        this.size = size;
        this.data = (List<WidgetBaseModel>) data;
    }
}
