/*
 * Builds filled GradientDrawables with rounded corners, each a new instance the caller may
 * restyle.
 */
package app.media

import android.graphics.drawable.GradientDrawable

/**
 * Solid shapes drawn in code.
 */
object ShapeHelper {
    fun roundRect(color: Int, radius: Float): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }
}
