package puzzle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import androidx.appcompat.widget.AppCompatImageView
import app.widget.InteractiveWidget
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel

/**
 * A photo shown inside a collage or stitch cell: rounded corners, turned and mirrored about its
 * centre. The canvas around it handles the gestures, so as a widget it keeps no state.
 */
abstract class CellImageView(context: Context) : AppCompatImageView(context), InteractiveWidget {
    private var cornerRadius = 0f
    private val clipPath = Path()
    private val clipRect = RectF()
    private var degree = 0f
    private var flipped = false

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
