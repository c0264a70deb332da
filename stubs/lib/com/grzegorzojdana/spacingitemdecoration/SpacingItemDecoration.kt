// Stand-in for SpacingItemDecoration (not served): puts the Spacing gaps between the items of a
// linear or grid list and the edge gaps around it.
package com.grzegorzojdana.spacingitemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Spacing) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION) return
        val manager = parent.layoutManager
        val spanCount = (manager as? GridLayoutManager)?.spanCount ?: 1
        val vertical = (manager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL
        // Row and column of the item in the list's scrolling direction and across it.
        val line = position / spanCount
        val lastLine = (count - 1) / spanCount
        val span = position % spanCount
        val along = if (vertical) spacing.vertical else spacing.horizontal
        val across = if (vertical) spacing.horizontal else spacing.vertical
        val start = if (line == 0) (if (vertical) spacing.edges.top else spacing.edges.left) else along / 2
        val end = if (line == lastLine) (if (vertical) spacing.edges.bottom else spacing.edges.right) else along - along / 2
        val sideStart = if (span == 0) (if (vertical) spacing.edges.left else spacing.edges.top) else across / 2
        val sideEnd = if (span == spanCount - 1) (if (vertical) spacing.edges.right else spacing.edges.bottom) else across - across / 2
        if (vertical) outRect.set(sideStart, start, sideEnd, end) else outRect.set(start, sideStart, end, sideEnd)
    }
}
