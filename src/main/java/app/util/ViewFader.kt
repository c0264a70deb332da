package app.util

import android.view.View
import android.view.ViewGroup

/**
 * Marks a drop target while a photo is dragged over it, and reads a view's place in its parent.
 */
object ViewFader {
    private const val HIGHLIGHT_ALPHA = 0.5f

    fun View.highlight() {
        alpha = HIGHLIGHT_ALPHA
    }

    fun View.unhighlight() {
        alpha = 1f
    }

    /** The view's child index in its parent (its stacking order), or -1 without a parent. */
    fun getZIndex(view: View): Int = (view.parent as? ViewGroup)?.indexOfChild(view) ?: -1
}
