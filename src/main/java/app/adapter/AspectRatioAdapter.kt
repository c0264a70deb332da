/*
 * Shows each aspect ratio as an icon: its selected icon on the marked row and its unselected icon
 * elsewhere, with setSelectedPosition moving the mark.
 */
package app.adapter

import adapter.SelectableAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.model.editor.AspectRatio
import com.kuxin.pintushouzhang.R

/**
 * Ratio icons; the marked row shows its selected icon.
 */
class AspectRatioAdapter(layoutId: Int, data: MutableList<AspectRatio>) : SelectableAdapter<AspectRatio>(layoutId, data) {

    override fun convert(holder: BaseViewHolder, item: AspectRatio) {
        holder.setImageResource(R.id.ivRatio, if (holder.adapterPosition == selected) item.selectedIconRes else item.unSelectIconRes)
    }
}
