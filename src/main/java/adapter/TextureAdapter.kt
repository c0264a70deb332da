/*
 * Binds texture thumbnails loaded with Glide, shows the custom entry as a fixed icon, and marks
 * the selected row.
 */
package adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.model.Background
import com.kuxin.pintushouzhang.R

/**
 * Texture thumbnails; the custom entry shows its own icon.
 */
class TextureAdapter(layoutId: Int, data: MutableList<Background>) : SelectableAdapter<Background>(layoutId, data) {

    /**
     * Uses the bottom-sheet texture row layout.
     */
    constructor(data: MutableList<Background>) : this(R.layout.rv_item_bottom_sheet_texture, data)

    override fun convert(holder: BaseViewHolder, item: Background) {
        val image = holder.getView<ImageView>(R.id.ivTexture)
        // Only TYPE_BACKGROUND entries have a thumbnail to load; any other type shows the
        // custom-background icon.
        if (item.type == Background.TYPE_BACKGROUND) {
            Glide.with(image).load(item.thumbImg).into(image)
        } else {
            image.setImageResource(R.drawable.ic_bg_custom)
        }
        holder.getView<View>(R.id.vSelected).visibility = if (holder.adapterPosition == selected) View.VISIBLE else View.GONE
    }
}
