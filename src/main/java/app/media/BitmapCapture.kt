package app.media

import android.content.Context
import android.util.Size

/**
 * Screen-sized captures: the size of the screen backs the "wallpaper" ratio.
 */
object BitmapCapture {
    fun captureSize(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }
}
