/*
 * Shows a single horizontally scrolling row of backgrounds from the BackgroundViewModel that
 * TexturePresenter provides, with a StatusView over the list for loading and error states. Tapping
 * an item of the background type marks it and passes it to the presenter. Tapping any other item
 * asks the parent BackgroundFragment to refresh. Picked backgrounds reach that parent through
 * onBackgroundSelected. The listener callbacks drive the status view, a loading dialog and error
 * logging. The custom-support flag travels from newInstance through the arguments into
 * viewModel.editing.
 */
package app.puzzle.picker

import adapter.TextureAdapter
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Background
import kotlinx.android.synthetic.main.fragment_texture_list.*
import listener.BackgroundSelectListener
import app.media.DialogUtil
import app.media.FeatureFlags
import dialog.LoadingDialog
import presenter.TexturePresenter
import util.DensityUtil
import app.util.ErrorLogger
import app.editor.viewmodel.BackgroundViewModel
import status.StatusView

class TextureListFragment : BaseFragment(), BackgroundSelectListener {

    private val presenter by lazy { TexturePresenter(this) }

    private lateinit var viewModel: BackgroundViewModel

    /**
     * Assigned in initViews; every load and error callback reads it, so none of them may run
     * before bindStatusView.
     */
    lateinit var statusView: StatusView

    /**
     * Wraps viewModel.backgrounds, so viewModel must be set by setupPresenter before the adapter
     * is first read.
     */
    private val textureAdapter by lazy { TextureAdapter(viewModel.backgrounds) }

    /**
     * Holds the dialog shown by onWarning so that onFinish can close it; it stays null until a
     * warning arrives.
     */
    private var dialog: LoadingDialog? = null

    override fun getLayoutId() = R.layout.fragment_texture_list

    override fun initViews() {
        bindStatusView()
        setupRecyclerView()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun setupListeners() {
        viewModel.getBackgroundsLiveData().observe(this) { textureAdapter.notifyDataSetChanged() }
        textureAdapter.setOnItemClickListener { adapter, _, position ->
            if (!FeatureFlags.isEnabled) return@setOnItemClickListener
            // Read from the view model's list, the same list the adapter was built on, so a
            // position indexes the same item.
            val texture = viewModel.backgrounds[position]
            // Only type 1 is selected here; any other item is passed on to the parent
            if (texture.type == Background.TYPE_BACKGROUND) {
                (adapter as TextureAdapter).setSelectedPosition(position)
                presenter.select(texture)
            } else {
                (parentFragment as? BackgroundFragment)?.notifyRefresh()
            }
        }
        presenter.loadBackgrounds()
    }

    /**
     * Passes the chosen background up to BackgroundFragment; under any other parent nothing
     * happens.
     */
    override fun onBackgroundSelected(background: Background) {
        (parentFragment as? BackgroundFragment)?.notifyBackgroundSelected(background)
    }

    override fun onReset() = statusView.reset()

    override fun onLoadStart() {
        statusView.showLoading()
    }

    override fun onLoadEnd() {
        statusView.hideLoading()
    }

    override fun onError(e: Exception) {
        statusView.showError()
    }

    override fun setupPresenter() {
        presenter.attach(this)
        viewModel = presenter.viewModel
        // Falls back to false when no arguments were set, for example when the fragment is created
        // without newInstance; the key must match the one written there.
        viewModel.editing = arguments?.getBoolean("KEY_IS_SUPPORT_CUSTOM") ?: false
    }

    override fun onMessage(message: String) {
        // Messages are only logged, not shown to the user.
        ErrorLogger.log(message)
    }

    override fun onWarning(message: String) {
        dialog = DialogUtil.showLoadingDialog(requireContext(), message)
    }

    override fun onFinish() {
        dialog?.dismiss()
    }

    fun clearSelection() {
        if (!isAdded) return
        textureAdapter.setSelectedPosition(-1)
    }

    private fun setupRecyclerView() {
        (rvTextureList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // One row, so every item sits in a single horizontal strip.
        rvTextureList.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
        // Puts 17dp between items and 23dp before the first and after the last, with no vertical
        // spacing.
        rvTextureList.addItemDecoration(
                SpacingItemDecoration(
                        Spacing(
                                horizontal = DensityUtil.dpToPx(17),
                                edges = Rect(DensityUtil.dpToPx(23), DensityUtil.dpToPx(0), DensityUtil.dpToPx(23), DensityUtil.dpToPx(0))
                        )
                )
        )
        rvTextureList.adapter = textureAdapter
    }

    private fun bindStatusView() {
        // Hooks the status view to rvTextureList inside this fragment; initViews calls this before
        // the list is set up.
        statusView = StatusView.attach(this, R.id.rvTextureList)
    }

    companion object {

        /**
         * The flag is written into the arguments rather than a field so that setupPresenter can
         * read it later.
         */
        fun newInstance(isSupportCustom: Boolean) = TextureListFragment().apply {
            this.arguments = Bundle().apply {
                putBoolean("KEY_IS_SUPPORT_CUSTOM", isSupportCustom)
            }
        }

    }
}
