/*
 * Shows the filter picker: a horizontal list of filters grouped under tags, with a tab strip kept
 * in step with the list's scroll position. initData loads every tag and each tag's filters in a
 * coroutine and hands both lists to the view model; the LiveData observers in setListeners then
 * rebuild the tabs and refresh the adapter. Tapping a tab sets ignoreScroll and smooth-scrolls the
 * list to that tag, while the list coming to rest selects the tab of its first visible item.
 * Filter taps, confirm, reset, more and clear are passed to the Callback found on the parent
 * fragment or activity.
 */
package app.ui.bottom

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.FilterTagAdapter
import app.editor.viewmodel.FilterViewModel
import app.media.DialogUtil
import app.media.FeatureFlags
import app.repository.ResRepository
import base.BaseFragment
import com.angcyo.tablayout.DslTabLayout
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Filter
import com.evrovex.puzzle.model.FilterTag
import contract.FilterView
import dialog.LoadingDialog
import adapter.FilterItem
import kotlinx.android.synthetic.main.fragment_filter.*
import kotlinx.coroutines.launch
import presenter.FilterSelectionHelper
import util.DensityUtil
import app.util.ErrorLogger

class FilterFragment : BaseFragment(), FilterView {

    private lateinit var viewModel: FilterViewModel

    private var loadingDialog: LoadingDialog? = null

    // Set when a tab tap scrolls the list, so the following idle state does not select a tab again.
    var ignoreScroll = false
    private val selectionHelper by lazy { FilterSelectionHelper(this) }

    /**
     * RepositoryProvider is a function object, so it serves as the lazy initializer, and one
     * ResRepository is built on first access.
     */
    private val repositoryProvider: ResRepository by lazy(RepositoryProvider)

    /**
     * Lazy so it is built only on first use; viewModel is lateinit, and touching the adapter
     * before onViewCreated assigns it would throw.
     */
    private val adapter by lazy { FilterTagAdapter(viewModel.filters) }

    /**
     * One scroller instance is reused for every tag and filter scroll.
     */
    private val tagScroller by lazy { TagSmoothScroller(requireContext()) }

    /**
     * The parent fragment is tried before the activity; if neither implements Callback this is
     * null and every callback call is skipped. Lazy caches the first result.
     */
    private val callback by lazy {
        parentFragment as? Callback ?: activity as? Callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_filter

    /**
     * The message goes to ErrorLogger.log; nothing is shown on screen here.
     */
    override fun showToast(message: String) {
        ErrorLogger.log(message)
    }

    /**
     * Each call replaces the stored dialog, so dismissLoading only dismisses the most recent one.
     */
    override fun showLoading(message: String) {
        loadingDialog = DialogUtil.showLoadingDialog(requireContext(), message)
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    override fun onFilterSelected(filter: Filter) {
        callback?.onFilterSelected(filter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // viewModel and its argument values are set before super.onViewCreated runs.
        viewModel = FilterViewModel()

        arguments?.let { bundle ->
            viewModel.filterEnabled = bundle.getBoolean(ARG_SHOW_DISMISS_BUTTON)
            // Holds a filter id to preselect; an empty string means none.
            viewModel.selectedTag = bundle.getString(ARG_DEFAULT_SELECT_FILTER) ?: ""
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun registerSelectionHelper() {
        selectionHelper.attach(this)
    }

    override fun setupViews() {
        configTabLayout()
        setupRecyclerView()
        updateConfirmVisibility()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun setListeners() {
        // On every filter-list change the whole adapter is refreshed. The default selection is
        // posted so it runs after the current main-thread work, once the list has taken the new
        // items.
        viewModel.getFiltersLiveData().observe(this) {
            adapter.notifyDataSetChanged()
            tagList.post {
                restoreDefaultSelection()
            }
        }

        viewModel.getTagsLiveData().observe(this) { tags ->
            buildTabs(tags)
        }

        // Taps are ignored when FeatureFlags.isEnabled is false, when the item is already
        // selected, or when its itemType is 1. Any other item is highlighted and cast to Filter
        // for the selection helper.
        adapter.setOnItemClickListener { _, _, pos ->
            if (!FeatureFlags.isEnabled) return@setOnItemClickListener
            if (adapter.isSelected(pos)) return@setOnItemClickListener
            val item = viewModel.filters[pos]
            if (item.itemType == 1) return@setOnItemClickListener
            adapter.select(pos)
            selectionHelper.applyFilter(item as Filter)
        }

        tagList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the moment the list comes to rest is handled; dragging and settling states
                // are skipped.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return

                // The flag is consumed once, so only the first idle state after a tab tap is
                // skipped.
                if (ignoreScroll) {
                    ignoreScroll = false
                    return
                }

                dslTabLayout.setCurrentItem(computeCurrentTag())
            }
        })

        confirmLayout.setOnClickListener {
            callback?.onConfirm()
        }

        resetLayout.setOnClickListener {
            callback?.onReset()
        }

        moreLayout.setOnClickListener {
            callback?.onMoreFilterClick()
        }

        clearLayout.setOnClickListener {
            // Position -1 clears the highlight without selecting any item.
            adapter.select(-1)
            callback?.onFilterCleared()
        }
    }

    private fun setupRecyclerView() {
        tagList.apply {
            layoutManager = LinearLayoutManager(this@FilterFragment.context, LinearLayoutManager.HORIZONTAL, false)
            // 8dp between neighbouring items and 8dp after the last item on the right edge.
            addItemDecoration(
                SpacingItemDecoration(
                    Spacing(
                        horizontal = DensityUtil.dpToPx(8),
                        edges = Rect(
                            0,
                            0,
                            DensityUtil.dpToPx(8),
                            0
                        )
                    )
                )
            )
            adapter = this@FilterFragment.adapter
        }
    }

    /**
     * Runs once per data load: the id is cleared after use, so later refreshes of the list do not
     * scroll back to it. A whitespace-only id counts as blank.
     */
    private fun restoreDefaultSelection() {
        if (!viewModel.selectedTag.isBlank()) {
            scrollToFilter(viewModel.selectedTag)
            viewModel.selectedTag = ""
        }
    }

    /**
     * Each tab is a FrameLayout with the background ImageView at child 0 and the TextView at child
     * 1; TabStyleUpdater reads the children in that order. Tabs are built from viewModel.tags.
     */
    private fun buildTabs(tags: List<FilterTag>) {
        val tabLayout = dslTabLayout
        tabLayout.removeAllViews()
        for (i in 0 until viewModel.tags.size) {
            val layout = FrameLayout(mContext).also { layout ->
                layout.layoutParams = DslTabLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // With three tabs the left margins are 0, 16 and 16dp and the right margins 0,
                    // 0 and 16dp, so only the outer edges differ.
                    leftMargin = if (i == 0) 0 else DensityUtil.dpToPx(16)
                    rightMargin = if (i == viewModel.tags.size - 1) {
                        DensityUtil.dpToPx(16)
                    } else {
                        0
                    }
                }
            }

            ImageView(mContext).also { iv ->
                iv.visibility = View.INVISIBLE
                iv.setImageResource(R.drawable.ic_selected_bg)
                val lp = FrameLayout.LayoutParams(DensityUtil.dpToPx(22), DensityUtil.dpToPx(15))
                lp.gravity = Gravity.CENTER
                layout.addView(iv, lp)
            }

            TextView(mContext).also { tv ->
                tv.text = viewModel.tags[i].name
                tv.gravity = Gravity.CENTER
                tv.setTextSize(12f)
                val padding = DensityUtil.dpToPx(6)
                tv.setPadding(padding, padding, padding, padding)
                tv.setTextColor(Color.parseColor("#989898"))
                val lp = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.gravity = Gravity.CENTER
                layout.addView(tv, lp)
            }
            tabLayout.addView(layout)
        }
    }
    /**
     * Maps the first visible list position to a tab index. Position 0 always maps to tab 0.
     * Otherwise a header supplies its own id and a filter supplies its tagId. For example, with
     * tags [a, b, c] and a visible filter whose tagId is b, the result is 1. An id not found among
     * the tags gives -1.
     */
    private fun computeCurrentTag(): Int {
        val mgr = tagList.layoutManager as LinearLayoutManager
        return mgr.findFirstVisibleItemPosition().takeIf { it != 0 }?.let { pos ->
            val fid = viewModel.filters[pos].let {
                if (it is FilterTag) it.id else (it as Filter).tagId
            }
            viewModel.tags.indexOfFirst { it.id == fid }
        } ?: 0
    }

    /**
     * Builds one flat list: the first tag's filters come with no header, and every later tag is
     * preceded by its FilterTag header. For example, tag A with 2 filters and tag B with 3 gives
     * [a1, a2, B, b1, b2, b3]. Filter lists are fetched one tag at a time, and any exception
     * reaches initData's catch.
     */
    private suspend fun fetchFilterAndTags(): Pair<List<FilterTag>, List<FilterItem>> {
        val filters = mutableListOf<FilterItem>()
        val tags = repositoryProvider.getFilterTagList()

        tags.forEachIndexed { idx, tag ->
            if (idx != 0) {
                filters.add(tag)
            }
            val list = repositoryProvider.getFilterList(tag.id)
            filters.addAll(list)
        }

        return tags to filters
    }

    fun scrollToTag(tagIdx: Int) {
        // Tag 0 has no header in the list, so its filters start at position 0.
        if (tagIdx != 0) {
            val tagId = viewModel.tags[tagIdx].id
            val pos = viewModel.filters.indexOfFirst { it is FilterTag && it.id == tagId }
            tagScroller.setTargetPosition(pos)
        } else {
            tagScroller.setTargetPosition(0)
        }
        tagList.layoutManager!!.startSmoothScroll(tagScroller)
    }

    fun scrollToFilter(filterId: String) {
        var filterPos = -1
        // The loop does not stop at the first hit, so if ids repeat the last match wins.
        for (i in viewModel.filters.indices) {
            val item = viewModel.filters[i]
            if (item is Filter && item.id == filterId) {
                filterPos = i
            }
        }
        // An id that is not found selects -1, clearing any highlight, and nothing is scrolled.
        adapter.select(filterPos)
        if (filterPos < 0) return
        tagScroller.setTargetPosition(filterPos)
        tagList.layoutManager!!.startSmoothScroll(tagScroller)
    }

    override fun initData() {
        // The coroutine is tied to the fragment's lifecycleScope. Tags are stored before filters,
        // and a failure only logs the formatted error, with an empty detail when the exception has
        // no message.
        lifecycleScope.launch {
            try {
                val (tags, filters) = fetchFilterAndTags()
                viewModel.setTags(tags)
                viewModel.setFilters(filters)
            } catch (e: Exception) {
                ErrorLogger.log(getString(R.string.error_message, e.message ?: ""))
            }
        }
    }

    private fun updateConfirmVisibility() {
        confirmLayout.apply {
            visibility = if (viewModel.filterEnabled) View.VISIBLE else View.GONE
        }
    }

    private fun configTabLayout() {
        // The style callback draws each tab's selected look, and the select callback turns user
        // taps into list scrolls.
        dslTabLayout.configTabLayoutConfig {
            onStyleItemView = TabStyleUpdater(this@FilterFragment)
            onSelectItemView = TabSelectListener(this@FilterFragment)
        }
    }

    companion object {
        /**
         * These argument keys are shared by Builder and onViewCreated.
         */
        private const val ARG_DEFAULT_SELECT_FILTER = "ARG_DEFAULT_SELECT_FILTER"
        private const val ARG_SHOW_DISMISS_BUTTON = "ARG_SHOW_DISMISS_BUTTON"
    }

    /**
     * Implemented by the host parent fragment or activity, which receives all user actions from
     * this picker.
     */
    interface Callback {
        fun onFilterSelected(filter: Filter)
        fun onConfirm()
        fun onReset()
        fun onFilterCleared()
        fun onMoreFilterClick()
    }

    /**
     * Without showDismissButton the confirm button stays hidden; without setDefaultFilter nothing
     * is preselected.
     */
    class Builder {

        private val args = Bundle()

        fun setDefaultFilter(filterId: String): Builder {
            args.putString(ARG_DEFAULT_SELECT_FILTER, filterId)
            return this
        }

        fun showDismissButton(): Builder {
            args.putBoolean(ARG_SHOW_DISMISS_BUTTON, true)
            return this
        }

        fun build(): FilterFragment {
            return FilterFragment().apply {
                arguments = args
            }
        }
    }
}
