/*
 * Shows a two-row, horizontally scrolling grid of colors taken from the ColorViewModel that
 * ColorPresenter provides. The grid is redrawn whenever the model's color LiveData emits. A tap
 * highlights the color and hands it to the enclosing BackgroundFragment or
 * BackgroundSheetFragment. setupPresenter must assign viewModel before the lazy adapter is first
 * touched.
 */
package app.puzzle.picker

import adapter.ColorAdapter
import android.annotation.SuppressLint
import android.graphics.Rect
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.pintushouzhang.R
import kotlinx.android.synthetic.main.fragment_color_list.*
import app.media.FeatureFlags
import app.sheet.BackgroundSheetFragment
import presenter.ColorPresenter
import app.ui.base.Reporter
import util.DensityUtil
import app.editor.viewmodel.ColorViewModel

class ColorListFragment : BaseFragment(), Reporter {

    private val presenter by lazy { ColorPresenter(this) }

    private lateinit var viewModel: ColorViewModel

    /**
     * Built from viewModel.colors on first access, so reading it before setupPresenter has set
     * viewModel throws on the lateinit.
     */
    private val colorAdapter by lazy { ColorAdapter(R.layout.rv_item_color, viewModel.colors) }

    override fun getLayoutId() = R.layout.fragment_color_list

    @SuppressLint("NotifyDataSetChanged")
    override fun setupListeners() {
        super.setupListeners()
        // Bound to this fragment's lifecycle; any emission rebinds the whole list, which is why
        // the lint warning is suppressed.
        viewModel.getColorsLiveData().observe(this) { colorAdapter.notifyDataSetChanged() }
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (!FeatureFlags.isEnabled) return@setOnItemClickListener
            colorAdapter.setSelectedPosition(position)
            (parentFragment as? BackgroundFragment)?.notifyColorPicked(colorAdapter.data[position])
            (parentFragment as? BackgroundSheetFragment)?.onColorSelected(colorAdapter.data[position])
        }
        // Called after the observer is registered, so colors delivered through the LiveData redraw
        // the list.
        presenter.loadColors()
    }

    override fun setupPresenter() {
        super.setupPresenter()
        presenter.attach(this)
        viewModel = presenter.viewModel
    }

    override fun initViews() {
        super.initViews()
        setupRecyclerView()
    }

    /**
     * Skipped when the fragment is not attached, because the lazy adapter would otherwise be built
     * from a viewModel that may be unset.
     */
    fun clearSelection() {
        if (!isAdded) return
        colorAdapter.setSelectedPosition(-1)
    }

    private fun setupRecyclerView() {
        // Two rows laid out sideways, so items fill column by column as the list scrolls
        // horizontally.
        rvColorList.layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
        // Puts 10dp between neighbouring items in both directions and 34dp before the first and
        // after the last column, with no top or bottom edge.
        rvColorList.addItemDecoration(
                SpacingItemDecoration(
                        Spacing(
                                horizontal = DensityUtil.dpToPx(10),
                                vertical = DensityUtil.dpToPx(10),
                                edges = Rect(DensityUtil.dpToPx(34), 0, DensityUtil.dpToPx(34), DensityUtil.dpToPx(0))
                        )
                )
        )
        (rvColorList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rvColorList.adapter = colorAdapter
    }

    companion object {

        fun newInstance() = ColorListFragment()

    }
}
