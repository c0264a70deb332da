/*
 * Styles one tab of the filter fragment's tab strip for its state. A selected tab gets the
 * textSelect colour, fake-bold text and a visible background image. An unselected tab gets
 * textUnSelect, normal weight and an invisible image.
 */
package app.ui.bottom

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.kuxin.pintushouzhang.R
import util.ColorHelper

class TabStyleUpdater(private val fragment: FilterFragment) : (View, Int, Boolean) -> Unit {
    override fun invoke(itemView: View, pos: Int, selected: Boolean) {
        if(selected) {
            // Expects the FrameLayout from FilterFragment.buildTabs, with the ImageView at child 0
            // and the TextView at child 1; any other layout makes these casts throw.
            val container = itemView as FrameLayout
            val ivBg = container.getChildAt(0) as ImageView
            val tv = container.getChildAt(1) as TextView
            tv.setTextColor(ColorHelper.getColor(fragment.mContext, R.color.textSelect))
            tv.paint.isFakeBoldText = true
            ivBg.visibility = View.VISIBLE
        } else {
            val container = itemView as FrameLayout
            val ivBg = container.getChildAt(0) as ImageView
            val tv = container.getChildAt(1) as TextView
            tv.setTextColor(ColorHelper.getColor(fragment.mContext, R.color.textUnSelect))
            tv.paint.isFakeBoldText = false
            ivBg.visibility = View.INVISIBLE
        }
    }
}
