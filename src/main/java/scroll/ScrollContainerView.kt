package scroll

import android.content.Context
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * The vertical scroller a long canvas is placed in.
 */
class ScrollContainerView(context: Context) : ScrollView(context) {
    private var scrollable = true

    /** Ends a fling that is still running. */
    fun stopScroll() {
        fling(0)
    }

    /** While false, touches neither scroll nor get taken from the content; scrollTo still works. */
    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollable && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollable && super.onTouchEvent(ev)
}
