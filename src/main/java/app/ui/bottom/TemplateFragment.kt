/*
 * Lists templates in a horizontal RecyclerView and turns a tap into a TemplateModel for the host.
 * setupPresenter attaches the presenter, takes the TemplateViewModel from it and copies the
 * builder arguments into viewModel.page and viewModel.hasMore. setListeners observes the view
 * model's template LiveData and diffs each new list against a local copy to update the adapter. It
 * also wires the item, cancel and more clicks, then asks the presenter to load templates for
 * viewModel.page. The presenter answers through the TemplateView methods, and the results go to
 * the Callback found on the parent fragment or else the activity.
 */
package app.ui.bottom

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dialog.LoadingDialog
import app.editor.viewmodel.TemplateViewModel
import app.media.DialogUtil
import app.media.FeatureFlags
import app.puzzle.presenter.TemplatePresenter
import app.puzzle.view.TemplateView
import app.ui.adapter.TemplateAdapter
import base.BaseFragment
import app.ui.diff.TemplateDiffCallback
import util.DensityUtil
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.helper.net.dto.TemplateListDto
import com.evrovex.puzzle.model.editor.TemplateModel

class TemplateFragment : BaseFragment(), TemplateView {
    private val presenter by lazy { TemplatePresenter(this) }

    private lateinit var viewModel: TemplateViewModel
    /**
     * Copy of the last list handed to the adapter, used as the old side of each diff.
     */
    private val templates = ArrayList<TemplateListDto.Template>()

    /**
     * The adapter wraps viewModel.templates, so it must not be touched before setupPresenter assigns
     * viewModel. Doing so throws.
     */
    private val adapter by lazy {
        TemplateAdapter(R.layout.item_rv_template, viewModel.templates)
    }


    private val callbackLazy by lazy {
        (parentFragment as? Callback) ?: (activity as? Callback)
    }

    override fun setupPresenter() {
        presenter.attachView(this)
        viewModel = presenter.provideViewModel()
        arguments?.run {
            // The Builder's photoCount becomes the page passed to loadTemplates. Without that
            // argument getInt yields 0.
            viewModel.page = getInt(ARG_PHOTO_COUNT)
            // disableSelection stores true here, so clicks skip the single-selection bookkeeping
            // and just load the tapped template.
            viewModel.hasMore = getBoolean(ARG_DISABLE_SELECTION, false)
        }
    }

    override fun getLayoutId() = R.layout.fragment_template

    override fun setupViews() {
        setupRecycler()
    }

    override fun setListeners() {
        viewModel.getTemplatesLiveData().observe(this) { newTemplates ->

            // 计算差异
            val diffResult = DiffUtil.calculateDiff(
                TemplateDiffCallback(
                    oldList = templates,
                    newList = newTemplates
                )
            )

            // 更新 Adapter
            diffResult.dispatchUpdatesTo(adapter)
            // 用新数据覆盖旧数据
            templates.clear()
            templates.addAll(newTemplates)
        }

        adapter.setOnItemClickListener { adapter, _, position ->
            if (!FeatureFlags.isEnabled) return@setOnItemClickListener
            // With hasMore false, at most one template carries isSelected, and the branches below
            // keep it that way.
            if (!viewModel.hasMore) {
                //  获取当前选中的位置
                val curPosition = viewModel.templates.indexOfFirst { it.isSelected }
                if (curPosition == -1) {
                    val template = viewModel.templates[position]
                    template.isSelected = true
                    adapter.notifyItemChanged(position)
                    presenter.loadTemplate(template.templateId)
                    return@setOnItemClickListener
                }

                // Tapping the template that is already selected does nothing, so it is not loaded
                // again.
                if (curPosition==position) return@setOnItemClickListener
                // Moving the selection, for example from 2 to 5, clears item 2, marks item 5,
                // loads template 5 and redraws both rows.
                viewModel.templates[curPosition].isSelected = false
                viewModel.templates[position].isSelected = true
                presenter.loadTemplate(viewModel.templates[position].templateId)
                adapter.notifyItemChanged(curPosition)
                adapter.notifyItemChanged(position)
                return@setOnItemClickListener
            }
            // With hasMore true, every tap loads its template and no isSelected flag changes.
            presenter.loadTemplate(viewModel.templates[position].templateId)
        }

        (findCachedView(R.id.llCancel) as LinearLayout).setOnClickListener { onCancelClick(it) }
        findCachedView(R.id.tvMore)!!.setOnClickListener { callbackLazy?.onMoreTemplateClick() }
    presenter.loadTemplates(viewModel.page)
    }

    private val viewCache = mutableMapOf<Int, View>()

    fun findCachedView(@IdRes id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun setupRecycler() {
        (findCachedView(R.id.rvTemplate) as RecyclerView).run {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // Adds 16dp horizontal spacing between items, none vertical, and a 16dp edge on the
            // right side only.
            addItemDecoration(
                SpacingItemDecoration(
                    Spacing(
                        DensityUtil.dpToPx(16),
                        0,
                        Rect(0, 0, DensityUtil.dpToPx(16), 0)
                    )
                )
            )
            adapter = this@TemplateFragment.adapter
        }
    }

    private var loadingDialog: LoadingDialog? = null
    override fun showLoading(message: String) {
        // Each call replaces the stored reference, so dismissLoading closes only the most recent
        // dialog.
        loadingDialog = DialogUtil.showLoadingDialog(requireContext(), message)
    }
    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }
    override fun onTemplateLoaded(templateModel: TemplateModel) {
        callbackLazy?.onTemplateSelected(templateModel)
    }

    private fun onCancelClick(view: View) {
        callbackLazy?.onCancel()
    }
    companion object Factory {
        private const val ARG_PHOTO_COUNT = "ARG_PHOTO_COUNT"
        private const val ARG_DISABLE_SELECTION = "ARG_DISABLE_SELECTION"
    }

    /**
     * Collects arguments in a Bundle that build attaches to the fragment. If disableSelection is
     * not called, the flag is read back as false.
     */
    class Builder {
        private val args = Bundle()
        fun photoCount(count: Int) = apply {
            args.putInt(ARG_PHOTO_COUNT, count)
        }
        fun disableSelection() = apply {
            args.putBoolean(ARG_DISABLE_SELECTION, true)
        }
        fun build(): TemplateFragment = TemplateFragment().apply {
            arguments = args
        }
    }


    interface Callback {
        fun onTemplateSelected(templateModel: TemplateModel)
        fun onCancel()
        fun onMoreTemplateClick()
    }
}
