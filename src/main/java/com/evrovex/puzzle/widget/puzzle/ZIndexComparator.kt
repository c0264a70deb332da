/*
 * Orders widget models by ascending zIndex, so lower values sort first.
 */
package com.evrovex.puzzle.widget.puzzle

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel

class ZIndexComparator : Comparator<WidgetBaseModel> {

    override fun compare(o1: WidgetBaseModel, o2: WidgetBaseModel): Int {
        return compareValues(o1.zIndex, o2.zIndex)
    }
}
