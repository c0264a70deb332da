/*
 * Decodes a local image path into a Bitmap through Glide, resized to the given size, by submitting
 * the request and blocking on get() inside the IO dispatcher so that the caller only suspends.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageLoader {
    suspend fun loadBitmapFromLocal(context: Context, path: String, size: Size): Bitmap {
        return withContext(Dispatchers.IO) {
            Glide.with(context)
                .asBitmap()
                .load(path)
                .override(size.width, size.height)
                .submit()
                .get()
        }
    }
}
