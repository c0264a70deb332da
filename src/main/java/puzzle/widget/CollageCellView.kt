package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent

/**
 * One cell of a grid collage (its Layout is in [getTag]): the photo fills the cell, cropped to it,
 * with rounded corners. The collage handles the gestures, so the cell only takes them in.
 */
class CollageCellView(context: Context) : CellImageView(context) {

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /** Shows a new photo, fitted afresh to the cell. */
    fun setImageBitmapNeedResetMatrix(bitmap: Bitmap) {
        setImageBitmap(bitmap)
    }

    /** Shows another version (filtered or not) of the same photo; the fit stays as it is. */
    fun setImageBitmapNoNeedResetMatrix(bitmap: Bitmap) {
        setImageBitmap(bitmap)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = true
}
