/*
 * Predicate that accepts a view only when it is a PhotoFrameView.
 */
package com.evrovex.puzzle.widget.puzzle

import android.view.View
import puzzle.widget.PhotoFrameView

object WidgetViewFilter : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is PhotoFrameView
    }
}
