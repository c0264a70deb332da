// Stand-in for DslTabLayout (com.angcyo.tablayout, not served): a horizontal row of tab views,
// one of them current; a tap or setCurrentItem makes a tab current and restyles every tab.
package com.angcyo.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Per-tab hooks: how a tab looks in a state, and what a selection does (true blocks it). */
    class DslTabLayoutConfig {
        var onStyleItemView: (View, Int, Boolean) -> Unit = { _, _, _ -> }
        var onSelectItemView: (View, Int, Boolean, Boolean) -> Boolean = { _, _, _, _ -> false }
    }

    class LayoutParams(width: Int, height: Int) : LinearLayout.LayoutParams(width, height)

    private val config = DslTabLayoutConfig()

    private var current = 0

    init {
        orientation = HORIZONTAL
    }

    fun configTabLayoutConfig(block: DslTabLayoutConfig.() -> Unit) {
        config.block()
    }

    fun setCurrentItem(index: Int) = select(index, false)

    private fun select(index: Int, fromUser: Boolean) {
        if (index !in 0 until childCount || config.onSelectItemView(getChildAt(index), index, true, fromUser)) return
        current = index
        for (i in 0 until childCount) config.onStyleItemView(getChildAt(i), i, i == current)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { select(indexOfChild(it), true) }
        config.onStyleItemView(child, indexOfChild(child), indexOfChild(child) == current)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        current = 0
    }
}
