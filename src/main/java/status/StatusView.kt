/*
 * Wraps one view of a fragment's layout so a status layer can cover it: attach moves the view into
 * a new holder together with a StatusView, and the show methods then choose which of the three
 * children is visible. Loading keeps the wrapped view visible under the spinner, while empty and
 * error hide it but keep its space.
 */
package status

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kuxin.pintushouzhang.R

/**
 * A loading / empty / error layer laid over one view of a fragment's layout. The error text
 * reloads through the reload listener when tapped.
 */
class StatusView private constructor(private val anchor: View) : FrameLayout(anchor.context) {
    private val loading = ProgressBar(context)
    private val empty = TextView(context).apply { setText(R.string.status_empty) }
    private val error = TextView(context).apply { setText(R.string.status_error) }
    private var onReload: (() -> Unit)? = null

    init {
        // Added in the order loading, empty, error, so they sit at child indexes 0, 1 and 2.
        for (child in listOf(loading, empty, error)) {
            addView(child, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        error.setOnClickListener { onReload?.invoke() }
        reset()
    }

    fun setOnReloadListener(listener: () -> Unit) {
        onReload = listener
    }

    private fun show(state: View?) {
        visibility = if (state == null) GONE else VISIBLE
        for (child in listOf(loading, empty, error)) {
            child.visibility = if (child == state) VISIBLE else GONE
        }
        // INVISIBLE rather than GONE keeps the anchor's size, so the holder does not shrink while
        // a message shows.
        anchor.visibility = if (state == null || state == loading) VISIBLE else INVISIBLE
    }

    fun showLoading() = show(loading)

    fun showEmpty() = show(empty)

    fun showError() = show(error)

    fun showContent() = show(null)

    fun hideLoading() {
        // Only ends a loading state; an empty or error message already showing stays.
        if (loading.visibility == VISIBLE) show(null)
    }

    fun hide() = show(null)

    fun reset() = show(null)

    companion object {
        /** Lays a status layer over the view [anchorId] of the fragment's view, in the same place. */
        fun attach(fragment: Fragment, anchorId: Int): StatusView {
            val anchor = fragment.requireView().findViewById<View>(anchorId)!!
            val parent = anchor.parent as ViewGroup
            val index = parent.indexOfChild(anchor)
            val params = anchor.layoutParams
            // The anchor must leave its parent before it can be added to the holder, since a view
            // can have only one parent.
            parent.removeViewAt(index)
            val holder = FrameLayout(anchor.context)
            holder.id = View.generateViewId()
            holder.addView(anchor, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            val statusView = StatusView(anchor)
            holder.addView(statusView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            // The holder takes the anchor's old index and layout params, so the parent lays it out
            // where the anchor was; the status layer, added second, draws over the anchor.
            parent.addView(holder, index, params)
            return statusView
        }
    }
}
