/*
 * Binds each colour swatch: the view is filled with the model's colour, and the marker shows only
 * on the row whose position equals the selection.
 */
package adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.model.ColorModel
import com.kuxin.pintushouzhang.R

/**
 * Colour swatches.
 */
class ColorAdapter(layoutId: Int, data: MutableList<ColorModel>) : SelectableAdapter<ColorModel>(layoutId, data) {

    override fun convert(holder: BaseViewHolder, item: ColorModel) {
        holder.getView<View>(R.id.vColor).setBackgroundColor(item.intColor)
        holder.getView<View>(R.id.vSelected).visibility = if (holder.adapterPosition == selected) View.VISIBLE else View.GONE
    }
}
