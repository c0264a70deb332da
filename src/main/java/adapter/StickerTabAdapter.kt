/*
 * Lists the brand names as tabs, colouring the selected one purple and the rest grey.
 */
package adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto
import com.kuxin.pintushouzhang.R

/**
 * The sticker sheet's brand tabs; the selected brand's name is highlighted.
 */
class StickerTabAdapter(layoutId: Int, brands: MutableList<StickerBrandListDto.Brand>) :
    BaseQuickAdapter<StickerBrandListDto.Brand, BaseViewHolder>(layoutId, brands) {
    /**
     * Starts at 0, so the first tab is highlighted before any pick.
     */
    private var selectedPosition = 0

    /**
     * Rebinds all tabs so the highlight moves from the old position to the new one.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: StickerBrandListDto.Brand) {
        val name = holder.getView<TextView>(R.id.tvBrandName)
        name.text = item.brandName
        // bindingAdapterPosition is this row's position in this adapter, compared with the stored
        // selection.
        val selected = holder.bindingAdapterPosition == selectedPosition
        name.isSelected = selected
        name.setTextColor(Color.parseColor(if (selected) "#FF936AE7" else "#FF989898"))
    }
}
