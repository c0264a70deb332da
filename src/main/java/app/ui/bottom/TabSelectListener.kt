/*
 * Turns a user's tap on a tab into a list scroll, setting ignoreScroll first so the resulting idle
 * state does not reselect a tab.
 */
package app.ui.bottom

import android.view.View

class TabSelectListener(private val fragment: FilterFragment) : (View, Int, Boolean, Boolean) -> Boolean {

    override fun invoke(v: View, idx: Int, selected: Boolean, fromUser: Boolean): Boolean {
        if (fromUser && selected) {
            fragment.ignoreScroll = true
            fragment.scrollToTag(idx)
        }
        return false
    }
}
