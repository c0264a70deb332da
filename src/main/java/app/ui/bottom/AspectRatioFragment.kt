/*
 * Shows four aspect-ratio buttons and reports the one the user taps. Each button's tag holds a
 * Boolean selection flag, and setup marks the source-ratio button as selected. A click sets the
 * flags so only the tapped button is selected. It then reads the label from the button's second
 * child, passes it to the Callback and restyles every button from its flag. Views are looked up
 * through an id-keyed cache that is emptied when the view is destroyed.
 */
package app.ui.bottom

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import app.media.ShapeHelper
import base.BaseFragment
import util.DensityUtil
import com.kuxin.pintushouzhang.R

class AspectRatioFragment : BaseFragment(), View.OnClickListener {

    interface Callback {
        fun onAspectRatioSelected(ratio: String)
    }

    /**
     * Resolved once, on first use. A parent fragment that implements Callback wins over the
     * activity; if neither does, the value is null and taps go unreported.
     */
    private val callback by lazy {
        (parentFragment as? Callback) ?: (activity as? Callback)
    }

    private val ratioButtons = mutableListOf<FrameLayout>()
    private val selectedColor = Color.parseColor("#FF936AE7")

    private val normalColor = Color.parseColor("#FF282828")
    override fun getLayoutId() = R.layout.fragment_aspect_ratio

    override fun setupViews() {
        initRatioButtons()
        updateButtonStates()
    }

    override fun setListeners() {
        ratioButtons.forEach { it.setOnClickListener(this) }
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view, or finds it in the current root and stores it. With no root or no
     * such id it returns null and caches nothing, so a later call looks again.
     */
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
        // The cached views belong to the destroyed hierarchy, so they are dropped before a new
        // hierarchy is built.
        clearViewCache()
    }

    private fun initRatioButtons() {
        // A re-created view brings new buttons; the old ones go.
        ratioButtons.clear()
        // 添加所有按钮
        ratioButtons.add((findCachedView(R.id.flSourceRatio) as FrameLayout).apply { tag = true })
        ratioButtons.add((findCachedView(R.id.fl43Ratio) as FrameLayout).apply { tag = false })
        ratioButtons.add((findCachedView(R.id.fl11Ratio) as FrameLayout).apply { tag = false })
        ratioButtons.add((findCachedView(R.id.fl169Ratio) as FrameLayout).apply { tag = false })
    }

    private fun updateButtonStates() {
        ratioButtons.forEach { flButton ->
            flButton.post {
                applyButtonStyle(flButton)
            }
        }
    }

    private fun applyButtonStyle(flButton: FrameLayout) {
        val isSelected = flButton.tag as Boolean
        val color = if (isSelected) selectedColor else normalColor

        // 获取内部容器
        flButton.getChildAt(0).apply {
            // Child 0 gets a 6dp rounded outline, 2dp wide, in the state colour over a transparent
            // fill, so only the border changes colour.
            background = ShapeHelper.roundRect(color, DensityUtil.dpToPxF(6f)).apply {
                setStroke(DensityUtil.dpToPx(2), color)
                setColor(Color.TRANSPARENT)
            }
        }

        // 更新文字颜色
        (flButton.getChildAt(1) as TextView).setTextColor(color)
    }

    override fun onClick(v: View) {
        // Only the button whose id equals the tapped view's id gets true. For example, tapping
        // fl11Ratio marks it and clears the other three.
        ratioButtons.forEach { it.tag = v.id == it.id }
        val ratio = ((v as ViewGroup).getChildAt(1) as TextView).text.toString()
        callback?.onAspectRatioSelected(ratio)
        updateButtonStates()
    }

    class Builder {
        fun build() = AspectRatioFragment()
    }
}
