/*
 * Holds a transparency seek bar and a close button, and forwards their events to a Callback found
 * on the parent fragment or else the activity. Seek start, each seeking update and stop are passed
 * straight through. setProgress moves the bar from the host side, scaling an alpha fraction by
 * 100. Views come from an id-keyed cache that is emptied in onDestroyView.
 */
package app.ui.bottom

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import base.BaseFragment
import com.kuxin.pintushouzhang.R
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

class TransparentFragment : BaseFragment() {
    companion object {
        fun newInstance() = TransparentFragment()
    }

    interface Callback {
        fun onSeekParamsChanged(params: SeekParams)
        fun onSeekStart(seekBar: IndicatorSeekBar)
        fun onSeekStop(seekBar: IndicatorSeekBar)
        fun onClose()
    }

    /**
     * Resolved once, on first use. The parent fragment takes precedence; if neither it nor the
     * activity implements Callback, events are dropped.
     */
    private val callback by lazy {
        (parentFragment as? Callback) ?: (activity as? Callback)
    }

    override fun getLayoutId() = R.layout.fragment_transparent

    /**
     * Bolds the title by setting fake bold on its paint, not by changing the typeface.
     */
    override fun setupViews() {
        (findCachedView(R.id.tvTitle) as TextView).paint.isFakeBoldText = true

    }

    override fun setListeners() {

        (findCachedView(R.id.flClose) as FrameLayout).setOnClickListener { onCloseClick(it) }
        // 调节透明度
        (findCachedView(R.id.sbTransparent) as IndicatorSeekBar).setOnSeekChangeListener(object : OnSeekChangeListener {
            // Fires repeatedly while the thumb is dragged, and each SeekParams is forwarded
            // unchanged.
            override fun onSeeking(seekParams: SeekParams) {
                callback?.onSeekParamsChanged(seekParams)
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                callback?.onSeekStart(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                callback?.onSeekStop(seekBar)
            }
        })
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Serves a cached view or looks it up in the current root and stores it. A null result is
     * never cached.
     */
    fun findCachedView(@IdRes id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun onCloseClick(view: View) {
        callback?.onClose()
    }

    /**
     * Converts a fraction to the bar's scale, so an alpha of 0.35 becomes progress 35.
     */
    fun setProgress(alpha: Float) {
        (findCachedView(R.id.sbTransparent) as IndicatorSeekBar).setProgress(alpha*100f)
    }
}
