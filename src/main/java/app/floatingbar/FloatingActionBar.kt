/*
 * Builds and shows a pill-shaped horizontal bar of icon-and-label buttons that floats over an
 * editor next to a chosen target view. setItems turns a list of Item into one vertical column per
 * entry, and a click on a column passes that Item to onItemClickListener. showNear attaches the
 * bar to the editor's parent and posts positionAndShow, which centers the bar on the target,
 * chooses above or below, writes the result into FrameLayout margins and fades it in. hide fades
 * the bar out and clears those margins. The showing and hiding flags are set only while the
 * matching fade runs, and repeated calls return early during that time.
 */
package app.floatingbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.media.ShapeHelper
import app.widget.BaseEditorView
import util.ColorHelper
import util.DensityUtil
import com.kuxin.pintushouzhang.R
import com.github.florent37.viewanimator.ViewAnimator

class FloatingActionBar : LinearLayout {

    /**
     * Kept so updateItem can map an action to a child index, so it must stay in the same order as
     * the children built by setItems.
     */
    var itemList: List<Item>? = null

    var onItemClickListener: ((Item) -> Unit)? = null

    /**
     * True only from the start to the end of the fade-in, and showNear returns early while it is
     * set.
     */
    private var showing = false
    /**
     * True only while the fade-out runs, and hide returns early while it is set.
     */
    private var hiding = false

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        orientation = HORIZONTAL
    }

    fun setItems(items: List<Item>) {
        itemList = items
        // Old columns are removed first, so each call replaces the whole set of buttons rather
        // than appending to it.
        this.removeAllViews()
        setPadding(DensityUtil.dpToPx(16), DensityUtil.dpToPx(7), DensityUtil.dpToPx(16), DensityUtil.dpToPx(7))
        // Each item except the last gets a 10 dp end margin as the gap to the next column, so for
        // three items the margins are 10, 10 and 0 dp.
        items.forEachIndexed { index, item ->

            val margin = if (index != items.size - 1) DensityUtil.dpToPx(10) else 0

            LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL

                ImageView(context).also {
                    it.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    it.setImageResource(item.icon)
                    this.addView(
                        it,
                        LinearLayout.LayoutParams(DensityUtil.dpToPx(18), DensityUtil.dpToPx(18))
                    )
                }
                // The listener sits on the column, so the icon, the label and the column's 6 dp
                // side padding all form one tap area.
                this.setOnClickListener {
                    onItemClick(item, it)
                }

                TextView(context).also {
                    it.text = item.title
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                    it.setTextColor(Color.WHITE)
                    this.addView(
                        it,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).also {
                            it.setMargins(0, 0, DensityUtil.dpToPx(1), 0)
                        }
                    )
                }
                this.setPadding(DensityUtil.dpToPx(6), DensityUtil.dpToPx(0), DensityUtil.dpToPx(6), DensityUtil.dpToPx(0))
                this@FloatingActionBar.addView(
                    this,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also {
                        it.setMargins(0, 0, margin, 0)
                    }
                )
            }
        }
        requestLayout()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The corner radius is half the new height, which makes both ends full semicircles, and it
        // is rebuilt on every size change so the radius follows the current height.
        background = ShapeHelper.roundRect(
            ColorHelper.getColor(
                context,
                R.color.floatingActionBarBg
            ), h / 2f
        )
    }

    private fun onItemClick(item: Item, view: View) {
        onItemClickListener?.invoke(item)
    }

    fun showNear(targetView: View, editorView: View) {
        // Only a fade-in that is already running blocks a new call, so a visible bar that has
        // settled is moved to the new target.
        if (this.showing)
            return

        // The bar is attached to the editor's parent, so layoutX and layoutY below are in that
        // parent's coordinates.
        val parent = editorView.parent as ViewGroup

        // Position of the target inside the editor's parent, corrected for the editor's scroll offset
        val layoutX = editorView.x + (if (targetView.x < 0) 0f else targetView.x)
        // A negative target coordinate counts as 0. For an editor view the scroll offset is
        // subtracted, so layoutY is measured against the visible area rather than the scrolled
        // content.
        val layoutY =
            editorView.y + (if (targetView.y < 0) 0f else if (editorView is BaseEditorView) (targetView.y - (editorView.getScrollView()?.scrollY
                ?: 0)) else targetView.y)

        // Adding the bar only when it is absent lets showNear be called again for another target
        // without stacking copies of the bar in the parent.
        if (parent.indexOfChild(this) == -1) {
            parent.addView(
                this, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
        // Positioning is posted so it runs after the layout pass requested by addView. Before that
        // pass, a newly added bar reports a width and height of 0, and the centering and fit
        // checks would use the wrong sizes.
        post { positionAndShow(parent, editorView, layoutX, targetView, this, layoutY) }
    }

    private fun positionAndShow(
        parent: ViewGroup,
        container: View,
        layoutX: Float,
        target: View,
        floatingActionBar: FloatingActionBar,
        layoutY: Float,
    ) {
        val parentWidth = parent.width
        // For an editor view in a scroller, the height of the scroll view's parent is the vertical limit, not
        // the height of the parent that holds the bar.
        val parentHeight = if (container is BaseEditorView && container.getScrollView() != null) {
            (container.getScrollView()!!.parent as ViewGroup).height
        } else {
            parent.height
        }
        // targetX is the target's horizontal center in parent coordinates.
        val targetX = layoutX + (target.width / 2f)
        val dist = DensityUtil.dpToPx(10)

        // Center horizontally on the target, clamped to the parent's bounds
        val x = when {
            // Example with parentWidth 1000, bar width 200 and targetX 950: the right edge would
            // reach 1050, so x = 950 - 100 - 50 = 800 and the bar's right edge lands on 1000.
            targetX + (floatingActionBar.width / 2f) > parentWidth -> {
                targetX - (floatingActionBar.width / 2f) - (targetX + (floatingActionBar.width / 2f) - parentWidth)
            }
            // With targetX 50 and bar width 200, the left edge would be at -50, so the bar is
            // pinned at 0. A bar wider than the parent takes the first branch instead: width 1200,
            // parent 1000 and targetX 500 give x = -200.
            targetX - floatingActionBar.width / 2f < 0 -> {
                0f
            }
            else -> targetX - (floatingActionBar.width / 2f)
        }

        // Prefer placing above the target, otherwise below it
        val y = when {
            // When the bar fits neither above the target (its top would go below 0) nor below it
            // (its bottom would pass parentHeight), it is placed dist under the target's top edge,
            // overlapping the target.
            layoutY + target.height + floatingActionBar.height + dist > parentHeight
                    && layoutY - floatingActionBar.height - dist < 0 -> {
                layoutY + dist
            }
            // The test is strictly greater than 0, so a bar whose top would land exactly on the
            // edge falls through to the below branch. Example with dist 30 px and bar height 80:
            // layoutY 500 gives y 390, while layoutY 100 gives -10 and, if there is room below, y
            // = 100 + target.height + 30.
            layoutY - floatingActionBar.height - dist > 0 -> {
                layoutY - floatingActionBar.height - dist
            }
            else -> {
                layoutY + target.height + dist
            }
        }

        (floatingActionBar.layoutParams as FrameLayout.LayoutParams).let {
            // The cast relies on the parent keeping the FrameLayout.LayoutParams supplied in
            // showNear.
            it.marginStart = x.toInt()
            // layoutY had the scroll offset subtracted for the fit checks, and adding the same
            // scrollY back undoes that shift for the margin, so y 390 with scrollY 200 gives a top
            // margin of 590.
            it.topMargin = (y + if (container is BaseEditorView) {
                container.getScrollView()?.scrollY ?: 0
            } else {
                0
            }).toInt()
            // Reassigning layoutParams requests a new layout so the changed margins take effect.
            floatingActionBar.layoutParams = it
        }
        // The bar is made visible in onStart, so it appears at the new margins and fades from
        // alpha 0 to 1 over 200 ms.
        ViewAnimator.animate(floatingActionBar)
            .onStart { onShowStart(floatingActionBar) }
            .onStop { onShowEnd(floatingActionBar) }
            .alpha(0f, 1f)
            .duration(200)
            .start()
    }

    private fun onShowStart(floatingBar: FloatingActionBar) {
        floatingBar.showing = true
        floatingBar.visibility = View.VISIBLE
    }

    private fun onShowEnd(floatingBar: FloatingActionBar) {
        floatingBar.showing = false
    }

    fun hide() {
        // A bar that is INVISIBLE has already been faded out. A bar that was never shown is
        // VISIBLE by default, so it still runs the fade.
        if (this.visibility == View.INVISIBLE)
            return

        if (hiding)
            return

        // Alpha reaches 0 first, and visibility switches to INVISIBLE only when the animation
        // stops.
        ViewAnimator.animate(this)
            .onStart { onHideStart(this) }
            .onStop { onHideEnd(this) }
            .alpha(1f, 0f)
            .duration(200)
            .start()
    }

    private fun onHideStart(floatingBar: FloatingActionBar) {
        floatingBar.hiding = true
    }

    private fun onHideEnd(floatingBar: FloatingActionBar) {
        // Margins are reset so that the next positionAndShow starts from a clean set of layout
        // params. A bar that was never shown has no parent and no layout params yet.
        floatingBar.visibility = View.INVISIBLE
        (floatingBar.layoutParams as? FrameLayout.LayoutParams)?.also {
            it.setMargins(0, 0, 0, 0)
            floatingBar.layoutParams = it
        }
        floatingBar.hiding = false
    }

    /**
     * Changes the icon and label of the first column whose item action equals keyType and leaves
     * itemList itself unchanged. Nothing happens if itemList is null or no item matches.
     */
    fun updateItem(keyType: Int, icon: Int, title: String) {
        itemList?.let {
            val index = it.indexOfFirst { item -> item.action == keyType }
            if (index != -1) {
                // The child index equals the item index because setItems adds one column per item
                // in list order, each with the ImageView first and the TextView second.
                getChildAt(index).let { view ->
                    val container = view as ViewGroup
                    val iconView = container.getChildAt(0) as ImageView
                    iconView.setImageResource(icon)
                    val text = container.getChildAt(1) as TextView
                    text.text = title
                }
            }
        }
    }

    /**
     * action holds an ActionType value and is the key that updateItem matches on.
     */
    data class Item(
        val icon: Int,
        val title: String,
        val action: Int,
    )

    /**
     * The Int values 1 to 10 are what Item.action carries and what updateItem matches keyType
     * against.
     */
    enum class ActionType(val value: Int) {
        ACTION_MOVE_TOP(1),
        ACTION_MOVE_UP(2),
        ACTION_MOVE_DOWN(3),
        ACTION_MOVE_BOTTOM(4),
        ACTION_COPY(5),
        ACTION_REPLACE(6),
        ACTION_ROTATION(7),
        ACTION_FLIP(8),
        ACTION_FILTER(9),
        ACTION_LOCK_OR_UNLOCK(10);
    }

    companion object {

        /**
         * Returns a new list on each call with five entries: the four move actions in the order
         * top, up, down, bottom, followed by copy.
         */
        fun createMoveItems(context: Context): MutableList<Item> {
            return mutableListOf(
                Item(
                    R.drawable.ic_move_top,
                    context.getString(R.string.move_top),
                    ActionType.ACTION_MOVE_TOP.value
                ),
                Item(
                    R.drawable.ic_move_up,
                    context.getString(R.string.move_up),
                    ActionType.ACTION_MOVE_UP.value
                ),
                Item(
                    R.drawable.ic_move_down,
                    context.getString(R.string.move_down),
                    ActionType.ACTION_MOVE_DOWN.value
                ),
                Item(
                    R.drawable.ic_move_bottom,
                    context.getString(R.string.move_bottom),
                    ActionType.ACTION_MOVE_BOTTOM.value
                ),
                Item(
                    R.drawable.ic_copy_floating_action,
                    context.getString(R.string.copy),
                    ActionType.ACTION_COPY.value
                )
            )
        }

        /**
         * Returns replace, rotation and flip. Unless disableFilter is true, the filter item is
         * inserted at index 0 so it comes first, giving four items.
         */
        fun createSingleItems(context: Context, disableFilter: Boolean): MutableList<Item> {
            val list = mutableListOf(
                Item(
                    R.drawable.ic_floating_replace,
                    context.getString(R.string.replace),
                    ActionType.ACTION_REPLACE.value
                ),
                Item(
                    R.drawable.ic_floating_rotation,
                    context.getString(R.string.rotation),
                    ActionType.ACTION_ROTATION.value
                ),
                Item(
                    R.drawable.ic_floating_flip,
                    context.getString(R.string.flip),
                    ActionType.ACTION_FLIP.value
                )
            )
            if (!disableFilter) {
                list.add(0, Item(
                    R.drawable.ic_filter_light,
                    context.getString(R.string.photo_filter),
                    ActionType.ACTION_FILTER.value
                ))
            }
            return list
        }

        /**
         * Builds the same entries in the same order as createSingleItems, with the filter first
         * unless disableFilter is true.
         */
        fun createCollageItems(context: Context, disableFilter: Boolean): MutableList<Item> {
            val list = mutableListOf(
                Item(
                    R.drawable.ic_floating_replace,
                    context.getString(R.string.replace),
                    ActionType.ACTION_REPLACE.value
                ),
                Item(
                    R.drawable.ic_floating_rotation,
                    context.getString(R.string.rotation),
                    ActionType.ACTION_ROTATION.value
                ),
                Item(
                    R.drawable.ic_floating_flip,
                    context.getString(R.string.flip),
                    ActionType.ACTION_FLIP.value
                )
            )
            if (!disableFilter) {
                list.add(0, Item(
                    R.drawable.ic_filter_light,
                    context.getString(R.string.photo_filter),
                    ActionType.ACTION_FILTER.value
                ))
            }
            return list
        }

        /**
         * Builds the same entries in the same order as createSingleItems and createCollageItems,
         * with the filter first unless disableFilter is true.
         */
        fun createPhotoItems(context: Context, disableFilter: Boolean): MutableList<Item> {
            val list = mutableListOf(
                Item(
                    R.drawable.ic_floating_replace,
                    context.getString(R.string.replace),
                    ActionType.ACTION_REPLACE.value
                ),
                Item(
                    R.drawable.ic_floating_rotation,
                    context.getString(R.string.rotation),
                    ActionType.ACTION_ROTATION.value
                ),
                Item(
                    R.drawable.ic_floating_flip,
                    context.getString(R.string.flip),
                    ActionType.ACTION_FLIP.value
                )
            )
            if (!disableFilter) {
                list.add(0, Item(
                    R.drawable.ic_filter_light,
                    context.getString(R.string.photo_filter),
                    ActionType.ACTION_FILTER.value
                ))
            }
            return list
        }
    }
}
