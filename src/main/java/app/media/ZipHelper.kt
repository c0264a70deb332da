package app.media

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipHelper {
    /**
     * A font zip holds one font file; it is written to dest, the path the font is read from.
     * A zip without a file entry throws.
     */
    fun unzip(zip: File, dest: File) {
        ZipInputStream(zip.inputStream()).use { input ->
            var entry = input.nextEntry
            while (entry != null && entry.isDirectory) entry = input.nextEntry
            if (entry == null) throw IOException("no file in $zip")
            dest.outputStream().use { input.copyTo(it) }
        }
    }
}
