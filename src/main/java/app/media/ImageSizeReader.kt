package app.media

import android.graphics.BitmapFactory
import android.util.Size
import java.io.File

/**
 * Reads an image file's pixel size without decoding its pixels.
 */
object ImageSizeReader {
    fun read(file: File): Size {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        return Size(options.outWidth, options.outHeight)
    }
}
