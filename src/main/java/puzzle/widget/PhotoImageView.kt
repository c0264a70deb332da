package puzzle.widget

import android.content.Context
import android.graphics.Matrix
import com.evrovex.puzzle.model.Filter

/**
 * One photo of a long stitch: shown at the view's full width from its top edge, so a shorter
 * view crops the photo's bottom. The stitch handles the gestures and the filter bitmaps; this view
 * keeps the filter it was given.
 */
class PhotoImageView(context: Context) : CellImageView(context) {
    private val fitMatrix = Matrix()
    private var needInit = true
    private var filter: Filter? = null
    private var filterIntensity = 1f

    init {
        scaleType = ScaleType.MATRIX
    }

    /** Refits the photo on the next layout. */
    fun setNeedInitImgPosAndSizeWhenLayoutChanged(need: Boolean) {
        needInit = need
        requestLayout()
    }

    fun resetTransform() {
        setNeedInitImgPosAndSizeWhenLayoutChanged(true)
    }

    fun invalidateImage() {
        invalidate()
    }

    fun setFilter(filter: Filter?) {
        this.filter = filter
        filterIntensity = 1f
    }

    fun isFilterApplied(): Boolean = filter != null

    fun getFilter(): Filter? = filter

    fun getFilterIntensity(): Float = filterIntensity

    fun setFilterIntensity(intensity: Float) {
        filterIntensity = intensity
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val d = drawable ?: return
        if ((changed || needInit) && d.intrinsicWidth > 0) {
            val scale = width.toFloat() / d.intrinsicWidth
            fitMatrix.setScale(scale, scale)
            imageMatrix = fitMatrix
            needInit = false
        }
    }
}
