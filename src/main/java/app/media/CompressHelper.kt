/*
 * Compresses one image with Luban at quality 100, writing the result under a luban folder in the
 * app cache directory, and returns the first output file while blocking on the IO dispatcher.
 */
package app.media

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban
import java.io.File

object CompressHelper {

    suspend fun compressSingle(context: Context, file: File): File = withContext(Dispatchers.IO) {
        Luban.with(context)
            .setCompressQuality(100)
            .setTargetDir(ensureLubanDir(context))
            .load(file)
            .get()[0]
    }

    fun ensureLubanDir(context: Context): String {
        val file = File(context.cacheDir, "luban")
        if (!file.exists()) {
            file.mkdir()
        }
        return file.path
    }
}
