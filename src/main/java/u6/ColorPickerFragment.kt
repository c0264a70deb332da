package u6

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evrovex.puzzle.widget.ui.ColorBarView
import com.evrovex.puzzle.widget.ui.ColorPanelView
import com.kuxin.pintushouzhang.R

/**
 * Custom colour sheet: a hue bar over a saturation/value panel. Each colour picked on the panel
 * goes to the Callback (the parent fragment, else the activity); close asks it to collapse.
 */
class ColorPickerFragment : Fragment() {

    interface Callback {
        fun onColorSelected(color: Int)
        fun onCollapseRequested()
    }

    private val callback: Callback?
        get() = (parentFragment as? Callback) ?: (activity as? Callback)

    private var colorPanel: ColorPanelView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_color_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val panel = view.findViewById<ColorPanelView>(R.id.colorPanel)!!
        colorPanel = panel
        panel.setOnColorChangedListener { callback?.onColorSelected(it) }
        view.findViewById<ColorBarView>(R.id.colorBar)!!.setOnColorChangedListener { panel.applyColor(it, true) }
        view.findViewById<View>(R.id.ivColorPickerClose)!!.setOnClickListener { callback?.onCollapseRequested() }
    }

    fun resetColorPicker() {
        colorPanel?.reset()
    }

    companion object {
        fun newInstance() = ColorPickerFragment()
    }
}
