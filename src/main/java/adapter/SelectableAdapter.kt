package adapter

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A one-layout list with at most one marked row; -1 marks none.
 */
abstract class SelectableAdapter<T>(layoutId: Int, data: MutableList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutId, data) {

    protected var selected = -1

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedPosition(position: Int) {
        selected = position
        notifyDataSetChanged()
    }
}
