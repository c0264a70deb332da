package util

import android.content.res.Resources

/**
 * dp to pixel conversions at the screen's density.
 */
object DensityUtil {
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    fun dpToPx(dp: Int): Int = (dp * density + 0.5f).toInt()

    fun dpToPxF(dp: Float): Float = dp * density
}
