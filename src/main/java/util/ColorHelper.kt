/*
 * Thin wrappers over ContextCompat; getDrawable throws NullPointerException when the resource
 * gives no drawable.
 */
package util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Colour resource look-ups.
 */
object ColorHelper {
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    fun getDrawable(context: Context, drawableRes: Int): Drawable = ContextCompat.getDrawable(context, drawableRes)!!
}
