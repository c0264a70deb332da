/*
 * Shows each font as its preview image, named for accessibility by contentDescription, and frames
 * the row at the selected position in purple while the others stay transparent.
 */
package adapter

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.model.Font
import com.kuxin.pintushouzhang.R

/**
 * Font cells (the font's preview image); the selected cell is framed. -1 selects none.
 */
class FontAdapter(layoutId: Int, fonts: MutableList<Font>) : BaseQuickAdapter<Font, BaseViewHolder>(layoutId, fonts) {
    private var selectedPosition = -1

    /**
     * Returns the adapter's backing list itself.
     */
    fun getItems(): List<Font> = data

    /**
     * Rebinds every row, so the old frame clears and the new one appears; -1 frames none.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Font) {
        val thumb = holder.getView<ImageView>(R.id.ivFontThumb)
        thumb.contentDescription = item.name
        Glide.with(thumb).load(item.thumbImg).into(thumb)
        val selected = holder.bindingAdapterPosition == selectedPosition
        holder.itemView.isSelected = selected
        holder.itemView.setBackgroundColor(Color.parseColor(if (selected) "#FF936AE7" else "#00000000"))
    }
}
