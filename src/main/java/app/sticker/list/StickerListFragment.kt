/*
 * Shows one brand's stickers in a five-column grid, fetched page by page through
 * StickerListPresenter and drawn from the list its view model publishes. loadPage stores the
 * requested page in loadingPage before asking the presenter. When stickers arrive, the observer
 * copies that value into viewModel.page, so the next load-more asks for page + 1, and onError can
 * tell a failed first page from a failed later one. A tap asks the presenter to download the
 * sticker, and onStickerDownloaded passes the result to the enclosing StickerSheetFragment, if
 * there is one.
 */
package app.sticker.list

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.DialogUtil
import app.util.ErrorLogger
import base.BaseFragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.model.Sticker
import com.kuxin.pintushouzhang.R
import dialog.LoadingDialog
import status.StatusView
import ui.sticker.StickerSheetFragment

/**
 * One brand's page of the sticker sheet: a grid loaded page by page (pageSize each, more on
 * scrolling to the end); a tap downloads the sticker and hands it to the sheet.
 */
class StickerListFragment : BaseFragment(), StickerListView {

    private lateinit var presenter: StickerListPresenter
    private lateinit var statusView: StatusView
    private val adapter = StickerAdapter()
    private var dialog: LoadingDialog? = null
    /** The page asked for last; it becomes the view model's page once it arrives. */
    private var loadingPage = 1

    override fun getLayoutId(): Int = R.layout.fragment_sticker_list

    override fun initViewModel() {
        presenter = StickerListPresenter(this)
        presenter.attachView(this)
        // create stores the brand id as an argument; requireArguments throws if the fragment was
        // built with no arguments bundle.
        presenter.tabViewModel.searchKeyword = requireArguments().getString(KEY_BRAND_ID, "")
    }

    override fun initViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.rvStickerList)!!
        list.layoutManager = GridLayoutManager(context, 5)
        list.adapter = adapter
        statusView = StatusView.attach(this, R.id.rvStickerList)
        // A reload always starts again from page 1, which also brings back the full-screen loading
        // status.
        statusView.setOnReloadListener { loadPage(1) }
    }

    override fun bindListeners() {
        val viewModel = presenter.tabViewModel
        viewModel.stickersLiveData.observe(viewLifecycleOwner) { stickers ->
            val added = stickers.size - adapter.data.size
            // The page advances only when data arrives, so after a failed request the load-more
            // listener asks for the same page again.
            viewModel.page = loadingPage
            adapter.setList(ArrayList(stickers))
            // For example, with 40 stickers shown, 52 received and pageSize 20, added is 12, which
            // is less than a full page, so loadMoreEnd stops further loading. With 60 received,
            // added is 20 and loadMoreComplete allows another page. An empty list shows the empty
            // status instead.
            when {
                stickers.isEmpty() -> statusView.showEmpty()
                added < viewModel.pageSize -> adapter.loadMoreModule.loadMoreEnd()
                else -> adapter.loadMoreModule.loadMoreComplete()
            }
            // Any non-empty result replaces the loading, error or empty status with the grid.
            if (stickers.isNotEmpty()) statusView.showContent()
        }
        adapter.loadMoreModule.setOnLoadMoreListener { loadPage(viewModel.page + 1) }
        adapter.setOnItemClickListener { _, _, position -> presenter.downloadSticker(adapter.data[position]) }
        // The first page is requested only while the view model holds no stickers.
        if (viewModel.stickers.isEmpty()) loadPage(1)
    }

    private fun loadPage(page: Int) {
        loadingPage = page
        // Only page 1 swaps the grid for the loading status; later pages show progress in the
        // adapter's load-more footer.
        if (page == 1) statusView.showLoading()
        presenter.loadStickerList(page)
    }

    override fun onError(e: Exception) {
        if (loadingPage == 1) statusView.showError() else adapter.loadMoreModule.loadMoreFail()
    }

    override fun onMessage(message: String) {
        ErrorLogger.log(message)
    }

    override fun showLoading(message: String) {
        // The dialog is kept so that onFinish can dismiss it.
        dialog = DialogUtil.showLoadingDialog(requireContext(), message)
    }

    override fun onFinish() {
        dialog?.dismiss()
    }

    override fun onStickerDownloaded(sticker: Sticker) {
        (parentFragment as? StickerSheetFragment)?.onStickerSelected(sticker)
    }

    /**
     * Implementing LoadMoreModule is what gives the adapter the loadMoreModule used above.
     */
    private class StickerAdapter : BaseQuickAdapter<Sticker, BaseViewHolder>(R.layout.rv_item_sticker), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: Sticker) {
            val image = holder.getView<ImageView>(R.id.ivSticker)
            Glide.with(image).load(item.resImg).into(image)
        }
    }

    companion object {
        private const val KEY_BRAND_ID = "brandId"

        fun create(brandId: String) = StickerListFragment().apply {
            arguments = Bundle().apply { putString(KEY_BRAND_ID, brandId) }
        }
    }
}
