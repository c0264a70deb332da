/*
 * Scrolling row of tabs built by setTabs from Tab objects. Each tab view is a vertical
 * LinearLayout tagged with its Tab and holding an icon frame and a title. Selection lives in each
 * Tab's isSelected flag, and onClick and selectTab change the flags and call updateViewState to
 * redraw every tab view. The listener hears of a new selection before the flags change, and never
 * for an already selected tab.
 */
package com.evrovex.puzzle.widget.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.get
import app.media.ShapeHelper
import com.kuxin.pintushouzhang.R
import util.ColorHelper
import util.DensityUtil

class BottomNavigationBar(
    context: Context, attrs: AttributeSet?
) : HorizontalScrollView(context, attrs), View.OnClickListener {

    /**
     * The same Tab objects are the tags of the tab views, so their flags drive every redraw.
     */
    val tabs = ArrayList<Tab>()
    var onTabClickListener: ((Tab, Int) -> Unit)? = null
    var tabTextSize: Float = 12F
    var iconSize = Size(DensityUtil.dpToPx(17), DensityUtil.dpToPx(17))
    var firstTabMarginStart: Int = DensityUtil.dpToPx(26)
    var lastTabMarginEnd: Int = DensityUtil.dpToPx(26)
    var tabMargin: Int = DensityUtil.dpToPx(22)
    var tabPadding: Int = DensityUtil.dpToPx(12)

    /**
     * Created on first use and reused by every setTabs call, which empties it first.
     */
    private val tabsContainerLazy: LinearLayout by lazy {
        LinearLayout(context).also { container ->
            container.orientation = LinearLayout.HORIZONTAL
            container.gravity = Gravity.CENTER
            // Set on the scroll view itself: a row narrower than the viewport is stretched to fill
            // it, so CENTER gravity centers the tabs.
            isFillViewport = true
            container.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        setPadding(0, 0, 0, DensityUtil.dpToPx(12))
    }

    /**
     * Throws when no tab is selected, so a tab must be selected first, either in the list given to
     * setTabs or through selectTab.
     */
    fun getSelectedTab(): Tab {
        return tabs.find { it.isSelected }!!
    }

    fun setTabs(tabs: List<Tab>, onTabClickListener: ((Tab, Int) -> Unit)?) {
        // A scroll view may host only one direct child, so the old row is removed before it is
        // added again.
        removeAllViews()
        // Empties it too, so a second call replaces the old tab views instead of adding after them.
        tabsContainerLazy.removeAllViews()
        this.onTabClickListener = onTabClickListener
        this.tabs.clear()
        this.tabs.addAll(tabs)

        fun createTabViewIfNeeded(index: Int): View {
            fun createTabView(): LinearLayout {
                val tab = tabs[index]
                // margin is an Int start margin, or, for the last tab, full LayoutParams that also
                // carry an end margin. With three tabs, index 0 gets 26dp start, index 1 gets
                // 22dp, and index 2 gets 22dp start and 26dp end. A lone tab matches index 0 and
                // gets no end margin.
                val margin = when (index) {
                    0 -> firstTabMarginStart
                    tabs.lastIndex -> LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { layoutParams ->
                        layoutParams.marginStart = tabMargin
                        layoutParams.marginEnd = lastTabMarginEnd
                    }
                    else -> tabMargin
                }
                // The Tab tag lets onClick and selectTab map a tab view back to its Tab.
                return LinearLayout(context).also { container ->
                    container.tag = tab
                    container.orientation = LinearLayout.VERTICAL
                    container.gravity = Gravity.CENTER_HORIZONTAL
                    container.setPadding(
                        tabPadding, DensityUtil.dpToPx(5), tabPadding, DensityUtil.dpToPx(5),
                    )

                    when (margin) {
                        is Int -> container.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).also { layoutParams -> layoutParams.marginStart = margin }
                        is LinearLayout.LayoutParams -> container.layoutParams = margin
                    }

                    // Child order matters: updateViewState expects this icon frame at index 0 of
                    // the tab view and the icon at index 0 inside it.
                    FrameLayout(context).also { iconContainer ->
                        val icon = ImageView(iconContainer.context)
                        icon.setImageResource(
                            if (tab.isSelected)
                                tab.selectedIconRes
                            else
                                tab.unselectedIconRes
                        )

                        LayoutParams(iconSize.width, iconSize.height).also { layoutParams ->
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                            layoutParams.setMargins(0, DensityUtil.dpToPx(3), 0, DensityUtil.dpToPx(4))
                            iconContainer.addView(icon, layoutParams)
                        }

                        val titleText = TextView(context)
                        titleText.text = tab.title
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize)
                        titleText.setTextColor(
                            ColorHelper.getColor(
                                titleText.context,
                                R.color.textTitle
                            )
                        )
                        titleText.includeFontPadding = false
                        titleText.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                        container.addView(iconContainer, LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT
                        ))
                        container.addView(titleText)

                        container.setOnClickListener(this)
                    }
                }
            }
            return createTabView()
        }
        addView(
            tabsContainerLazy
        )
        // Views are added in list order, so a view's position in the row matches its tab's index.
        tabs.forEachIndexed { index, _ -> tabsContainerLazy.addView(createTabViewIfNeeded(index)) }
    }

    override fun onClick(v: View) {
        val tab = v.tag as Tab
        // Clicking the selected tab fires nothing and redraws nothing.
        if (tab.isSelected) return
        // Runs before the flags change, so getSelectedTab inside the listener still returns the
        // old tab; indexOf matches by identity, since Tab has no equals.
        onTabClickListener?.invoke(tab, tabs.indexOf(tab))

        //update tab views
        tabsContainerLazy.children.forEach { child ->
            (child.tag as Tab).also { tag ->
                tag.isSelected = child === v
                tag.updateViewState(child as ViewGroup)
            }
        }
    }

    fun selectTabByTitle(selectedTabTitle: String) {
        // An unknown title leaves the selection as it is, so getSelectedTab still finds a tab.
        val index = tabs.indexOfFirst { it.title == selectedTabTitle }
        if (index >= 0) selectTab(index)
    }

    /**
     * An index outside the row deselects every tab and fires no callback.
     */
    fun selectTab(index: Int) {
        // The first child is the row added by setTabs; before any setTabs call it is absent and
        // the cast fails.
        val tabContainer = getChildAt(0) as ViewGroup
        tabContainer
            .children
            .forEachIndexed { i, child ->
                (child.tag as Tab).also { tab ->
                    if (i == index) {
                        // Returns from selectTab itself because forEachIndexed is inline, so an
                        // already selected target fires no callback and later tabs are left
                        // untouched.
                        if (tab.isSelected) return
                        onTabClickListener?.invoke(tab, index)
                        tab.isSelected = true
                    } else {
                        tab.isSelected = false
                    }
                    tab.updateViewState(child as ViewGroup)
                }
            }
    }

    class Tab {
        var title: String = ""
        var isSelected: Boolean = false
        var selectedIconRes: Int = 0
        var unselectedIconRes: Int = 0

        /**
         * Relies on the view layout built by setTabs, with the ImageView as the first child of the
         * first child. Selected tabs get a rounded background with 8dp corners; others lose their
         * background.
         */
        fun updateViewState(viewGroup: ViewGroup) {
            (viewGroup.getChildAt(0) as ViewGroup).let {
                (it[0] as ImageView).setImageResource(
                    if (isSelected)
                        selectedIconRes
                    else
                        unselectedIconRes
                )
            }
            viewGroup.background =
                if (isSelected) ShapeHelper.roundRect(Color.parseColor("#FFEEE6FF"), DensityUtil.dpToPxF(8F)) else null
        }

        override fun toString(): String {
            return "Tab(title='$title', isSelected=$isSelected, selectedIconRes=$selectedIconRes, unSelectIconRes=$unselectedIconRes)"
        }
    }
}
