package media

import android.content.Context
import android.net.Uri
import app.media.UriUtils

/**
 * Media store look-ups.
 */
object MediaUtils {
    /** The file behind a media Uri; the Uri itself where the store names no file. */
    fun getRealPath(context: Context, uri: Uri): String = UriUtils.getPath(context, uri) ?: uri.toString()
}
