/*
 * Binds each layout template's thumbnail with Glide and shows a marker on the row at the adapter's
 * selected position.
 */
package l6

import adapter.SelectableAdapter
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.helper.net.dto.LayoutListDto
import com.kuxin.pintushouzhang.R

/**
 * Layout template thumbnails.
 */
class LayoutListAdapter(layoutId: Int, data: MutableList<LayoutListDto.LayoutInfoDto>) :
    SelectableAdapter<LayoutListDto.LayoutInfoDto>(layoutId, data) {

    override fun convert(holder: BaseViewHolder, item: LayoutListDto.LayoutInfoDto) {
        val image = holder.getView<ImageView>(R.id.ivLayout)
        Glide.with(image).load(item.thumbImg).into(image)
        // The holder's current position is compared with the selection, so rebinding a row that is
        // no longer selected hides its marker again.
        holder.getView<View>(R.id.vSelected).visibility = if (holder.adapterPosition == selected) View.VISIBLE else View.GONE
    }
}
