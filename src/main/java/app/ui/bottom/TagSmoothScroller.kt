/*
 * Smooth scroller that brings the target item to rest against the start edge of a horizontal list.
 */
package app.ui.bottom

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class TagSmoothScroller(context: Context) :
    LinearSmoothScroller(context) {
    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
