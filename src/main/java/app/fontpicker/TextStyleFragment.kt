/*
 * Runs the text style page inside CustomTextFragment. Taps on the swatches, the stroke, shadow and
 * bold buttons, reset, and the opacity bar are forwarded to the parent. The update methods set the
 * controls from outside without notifying anyone. Swatches come from ResRepository's colour list
 * when the fragment is constructed. Each button's on or off state lives in its isSelected flag,
 * which the click handlers and the update methods both set through markSelected.
 */
package app.fontpicker

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.ShapeHelper
import app.repository.ResRepository
import base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.model.ColorModel
import com.kuxin.pintushouzhang.R
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import util.DensityUtil

/**
 * Style page of CustomTextFragment: text colour, stroke, shadow, bold and opacity (0..100). Each
 * change goes to the parent's notify methods.
 */
class TextStyleFragment : BaseFragment() {

    private val colorAdapter = ColorSwatchAdapter(ResRepository().getColorList().toMutableList())

    /**
     * Null when the fragment is not hosted by a CustomTextFragment; every notify call is then
     * skipped.
     */
    private val parent: CustomTextFragment? get() = parentFragment as? CustomTextFragment

    override fun getLayoutId(): Int = R.layout.fragment_text_style

    override fun initViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.rvTextColor)!!
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        list.adapter = colorAdapter
    }

    override fun bindListeners() {
        colorAdapter.setOnItemClickListener { _, _, position ->
            colorAdapter.setSelectedPosition(position)
            parent?.notifyColorChanged(colorAdapter.data[position])
        }
        // Stroke and shadow: a tap on an unselected button turns the effect on, a tap on a
        // selected one turns it off. Bold reports every tap as a toggle.
        view(R.id.tvStroke).setOnClickListener {
            // isSelected is read before markSelected flips it, so it holds the state from before
            // this tap.
            if (it.isSelected) parent?.notifyOnStrokeOff() else parent?.notifyOnStrokeToggle()
            markSelected(it, !it.isSelected)
        }
        view(R.id.tvShadow).setOnClickListener {
            if (it.isSelected) parent?.notifyOnShadowOff() else parent?.notifyOnShadowToggle()
            markSelected(it, !it.isSelected)
        }
        view(R.id.tvBold).setOnClickListener {
            parent?.notifyOnBoldToggle()
            markSelected(it, !it.isSelected)
        }
        view(R.id.tvTextReset).setOnClickListener { parent?.notifyOnTextReset() }
        (view(R.id.sbTextOpacity) as IndicatorSeekBar).setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                // Reported on every move while dragging, not only when the drag ends.
                parent?.notifyTextAlpha(seekParams.progressFloat)
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {}

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {}
        })
    }

    /**
     * Looks the view up in this fragment's layout; requireView throws when there is no view, and
     * !! throws when the id is missing.
     */
    private fun view(id: Int): View = requireView().findViewById(id)!!

    /**
     * Purple text marks an on button and grey marks an off one; the view must be a TextView or the
     * cast throws.
     */
    private fun markSelected(view: View, selected: Boolean) {
        view.isSelected = selected
        (view as TextView).setTextColor(Color.parseColor(if (selected) "#FF936AE7" else "#FF989898"))
    }

    /** Highlights the swatch of [color], or none when the list lacks it. */
    fun selectColor(color: Int) {
        colorAdapter.setSelectedPosition(colorAdapter.data.indexOfFirst { it.intColor == color })
    }

    fun updateTextStroke(show: Boolean, strokeColor: String?) {
        // Sets only the button and does not call the parent, so pushing state in does not echo
        // back; it is skipped while the fragment is not added.
        if (isAdded) markSelected(view(R.id.tvStroke), show)
    }

    /** The shadow button. */
    fun updateTextShadow(show: Boolean) {
        if (isAdded) markSelected(view(R.id.tvShadow), show)
    }

    /** The bold button. */
    fun updateTextBold(bold: Boolean) {
        if (isAdded) markSelected(view(R.id.tvBold), bold)
    }

    fun updateSeekProgress(progress: Float) {
        if (isAdded) (view(R.id.sbTextOpacity) as IndicatorSeekBar).setProgress(progress)
    }

    /**
     * Each colour is a 4dp rounded rectangle whose border is 3dp purple on the selected row and
     * 1dp light grey elsewhere; -1 selects none.
     */
    private class ColorSwatchAdapter(colors: MutableList<ColorModel>) :
        BaseQuickAdapter<ColorModel, BaseViewHolder>(R.layout.rv_item_text_color, colors) {
        private var selectedPosition = -1

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
            // Rebinds all rows so the previous row's border returns to thin grey.
            notifyDataSetChanged()
        }

        override fun convert(holder: BaseViewHolder, item: ColorModel) {
            // A new drawable is built on each bind because every row carries its own stroke.
            val swatch = ShapeHelper.roundRect(item.intColor, DensityUtil.dpToPxF(4f))
            val selected = holder.bindingAdapterPosition == selectedPosition
            swatch.setStroke(DensityUtil.dpToPx(if (selected) 3 else 1), Color.parseColor(if (selected) "#FF936AE7" else "#FFEAEAEA"))
            holder.getView<View>(R.id.vColor).background = swatch
            holder.itemView.isSelected = selected
        }
    }

    companion object {
        fun create(): TextStyleFragment = TextStyleFragment()
    }
}
