package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.cbrt
import kotlin.math.roundToInt

/**
 * Colour lookup (LUT) filters. The LUT image holds an n×n×n colour cube as n tiles of n×n pixels
 * laid out in rows (a 512×512 image holds a 64-step cube in 8×8 tiles): the tile is chosen by
 * blue, x inside the tile by red and y by green.
 */
object FilterBlender {
    /**
     * Returns a new bitmap: each pixel of [src] mixed with its LUT colour by [intensity]
     * (0 = the original, 1 = the full filter). Alpha is kept.
     */
    fun blend(src: Bitmap, context: Context, lut: Bitmap, intensity: Float): Bitmap {
        val n = cbrt((lut.width * lut.height).toDouble()).roundToInt()
        val tilesPerRow = lut.width / n
        val lutPixels = IntArray(lut.width * lut.height)
        lut.getPixels(lutPixels, 0, lut.width, 0, 0, lut.width, lut.height)
        val pixels = IntArray(src.width * src.height)
        src.getPixels(pixels, 0, src.width, 0, 0, src.width, src.height)
        val t = intensity.coerceIn(0f, 1f)
        for (i in pixels.indices) {
            val c = pixels[i]
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            val tile = b * (n - 1) / 255
            val x = tile % tilesPerRow * n + r * (n - 1) / 255
            val y = tile / tilesPerRow * n + g * (n - 1) / 255
            val f = lutPixels[y * lut.width + x]
            pixels[i] = Color.argb(
                Color.alpha(c),
                (r + (Color.red(f) - r) * t).roundToInt(),
                (g + (Color.green(f) - g) * t).roundToInt(),
                (b + (Color.blue(f) - b) * t).roundToInt()
            )
        }
        return Bitmap.createBitmap(pixels, src.width, src.height, Bitmap.Config.ARGB_8888)
    }
}
