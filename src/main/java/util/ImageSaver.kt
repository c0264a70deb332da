/*
 * Builds a MediaStore row for a JPEG, inserts it and streams the compressed bitmap into the
 * returned Uri.
 */
package util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Saves pictures into the shared gallery.
 */
object ImageSaver {
    /** Writes the bitmap as a JPEG into Pictures/[album] through MediaStore; returns its Uri. */
    fun saveBitmap(bitmap: Bitmap, context: Context, fileName: String, album: String, quality: Int): Uri {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // From Android 10 the row names a folder relative to Pictures; older versions need the
        // absolute file path in DATA, with the album folder created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + album)
        } else {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album)
            dir.mkdirs()
            values.put(MediaStore.MediaColumns.DATA, File(dir, fileName).path)
        }
        val resolver = context.contentResolver
        // A null insert result makes !! throw NullPointerException, so callers get an exception
        // rather than a null Uri.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        // use closes the stream even when compress throws; quality is the JPEG quality, 0 to 100.
        resolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return uri
    }
}
