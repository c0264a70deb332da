package app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import scroll.ScrollContainerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlin.coroutines.CoroutineContext

abstract class BaseEditorView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet), CoroutineScope {

    //存储 View以便取出
    private val viewCache = mutableMapOf<Int, View>()
    private var job = Job()

    abstract fun onEditorReady()

    /** Leaves no widget selected. */
    abstract fun clearSelection()

    /** Makes [widget] the selected widget and returns it. */
    abstract fun selectView(widget: InteractiveWidget): InteractiveWidget

    fun getScrollView(): ScrollContainerView? {
        var view: View? = parent as? View
        // Walks up the ancestors to the nearest ScrollContainerView. Returns null when there is
        // none.
        while (view != null && view !is ScrollContainerView) {
            view = view.parent as? View
        }
        return view as? ScrollContainerView
    }

    /**
     * Main dispatcher plus this view's job, so launched coroutines run on the UI thread under one
     * shared parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops what still runs in this view's scope; the job stays active, so launches after a
        // re-attach run.
        job.cancelChildren()
    }

    // Waits on the caller's (main) thread, a frame at a time, until this view has been laid out
    suspend fun getEditorViewSize(): android.util.Size {
        // Width and height stay zero until the first layout pass; the loop returns once both are
        // nonzero.
        while (width == 0 || height == 0) delay(16)
        return android.util.Size(width, height)
    }

    // Waits on the caller's (main) thread, a frame at a time, until the parent has been laid out
    suspend fun getEditorParentViewSize(): android.util.Size {
        // Throws ClassCastException if the view has no parent or the parent is not a ViewGroup.
        val p = parent as ViewGroup
        while (p.width == 0 || p.height == 0) delay(16)
        return android.util.Size(p.width, p.height)
    }

}
