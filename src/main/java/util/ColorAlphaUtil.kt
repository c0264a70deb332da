package util

import android.graphics.Color

/**
 * Colour alpha and hex text.
 */
object ColorAlphaUtil {
    /** [color] with its alpha set to [alpha] (0..1). */
    fun withAlpha(color: Int, alpha: Float): Int {
        return Color.argb((alpha.coerceIn(0f, 1f) * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
    }

    /** "#AARRGGBB", the form Color.parseColor reads back. */
    fun toHexColor(color: Int): String = String.format("#%08X", color)
}
