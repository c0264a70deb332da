/*
 * Inflates its layout into itself, then forwards the seek bar's callbacks and the compare view's
 * touches to one optional Listener. A press on the compare view calls onCompareStart, and a
 * release or cancel calls onCompareEnd, so the host gets a matching pair for each touch. Events
 * that arrive before setEventListener are dropped, and setProgress moves the bar from code.
 */
package com.evrovex.puzzle.widget.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.kuxin.pintushouzhang.R
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

/**
 * Filter intensity bar (0..100) with a button that shows the unfiltered photo while it is held.
 */
@SuppressLint("ClickableViewAccessibility")
class PhotoFilterBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Only onStopTracking and the two compare calls must be implemented; onStartTracking and
     * onSeeking default to doing nothing.
     */
    interface Listener {
        fun onStartTracking(seekBar: IndicatorSeekBar) {}

        fun onStopTracking(seekBar: IndicatorSeekBar)

        fun onSeeking(seekParams: SeekParams) {}

        fun onCompareStart()

        fun onCompareEnd()
    }

    private var listener: Listener? = null

    private val seekBar: IndicatorSeekBar

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_photo_filter_bar, this, true)
        seekBar = view.findViewById(R.id.seekbarFilterIntensity)!!
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                listener?.onSeeking(seekParams)
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                listener?.onStartTracking(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                listener?.onStopTracking(seekBar)
            }
        })
        view.findViewById<View>(R.id.tvCompare)!!.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> listener?.onCompareStart()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onCompareEnd()
            }
            // Returning true consumes ACTION_DOWN, and that is what lets this view receive the
            // later UP or CANCEL that ends the comparison.
            true
        }
    }

    fun setEventListener(listener: Listener) {
        this.listener = listener
    }

    fun setProgress(progress: Float) {
        seekBar.setProgress(progress)
    }
}
