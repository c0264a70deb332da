package puzzle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import androidx.appcompat.widget.AppCompatImageView
import app.widget.InteractiveWidget
import com.evrovex.puzzle.model.Filter
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel

/**
 * One photo of a long stitch: shown at the view's full width from its top edge, so a shorter
 * view crops the photo's bottom. The stitch handles the gestures and the filter bitmaps; this view
 * keeps the filter it was given.
 */
class PhotoImageView(context: Context) : AppCompatImageView(context), InteractiveWidget {
    private var cornerRadius = 0f
    private val clipPath = Path()
    private val clipRect = RectF()
    private var degree = 0f
    private var flipped = false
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

    /** Turns the photo by [degree] about the centre, scaled up to keep the view covered. */
    fun rotate(degree: Float) {
        this.degree = (this.degree + degree) % 360f
        invalidate()
    }

    /** Mirrors the photo left to right. */
    fun flip() {
        flipped = !flipped
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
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

    override fun onDraw(canvas: Canvas) {
        if (cornerRadius > 0f) {
            clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }
        val cx = width / 2f
        val cy = height / 2f
        val saved = canvas.save()
        if (flipped) canvas.scale(-1f, 1f, cx, cy)
        if (degree % 180f != 0f && width > 0 && height > 0) {
            val cover = maxOf(width.toFloat() / height, height.toFloat() / width)
            canvas.scale(cover, cover, cx, cy)
        }
        canvas.rotate(degree, cx, cy)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)
    }

    override fun reset() {}

    override fun setEditable(editable: Boolean) {}

    override fun bindEventListener(eventListener: WidgetEventListener) {}

    override fun setInteractiveState(isActive: Boolean) {}

    override fun getInteractiveState(): Boolean = true

    override fun getWidgetData(): WidgetBaseModel? = null
}
