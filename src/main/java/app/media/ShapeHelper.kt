package app.media

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Solid shapes drawn in code.
 */
object ShapeHelper {
    fun roundRect(color: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }
}
