/*
 * Shows a mixed list of filter-tag headers and filters, choosing each row's layout from its item
 * type. The row picked through select shows a marker, and select rebinds the whole list so the old
 * marker clears.
 */
package adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.model.Filter
import com.evrovex.puzzle.model.FilterTag
import com.kuxin.pintushouzhang.R

/**
 * Filters grouped by tag: a tag header (item type 1) opens each group after the first.
 */
class FilterTagAdapter(data: MutableList<FilterItem>) : BaseMultiItemQuickAdapter<FilterItem, BaseViewHolder>(data) {

    private var selected = -1

    init {
        // Type 0 rows use the filter layout and type 1 rows use the tag layout.
        addItemType(0, R.layout.rv_item_filter)
        addItemType(1, R.layout.rv_item_filter_tag)
    }

    fun isSelected(position: Int) = position == selected

    @SuppressLint("NotifyDataSetChanged")
    fun select(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: FilterItem) {
        if (item is FilterTag) {
            holder.setText(R.id.tvTag, item.name)
            return
        }
        // Every item that is not a FilterTag must be a Filter, or this cast throws. labelColor
        // must be a string Color.parseColor accepts, such as "#FF0000".
        item as Filter
        val cover = holder.getView<ImageView>(R.id.ivCover)
        Glide.with(cover).load(item.cover).into(cover)
        holder.setText(R.id.tvName, item.name)
        holder.setBackgroundColor(R.id.tvName, Color.parseColor(item.labelColor))
        holder.getView<View>(R.id.vSelected).visibility = if (holder.adapterPosition == selected) View.VISIBLE else View.GONE
    }
}
