package app.media

import android.util.Base64
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

/**
 * Template content sent with compressFlag 1 is the JSON gzipped, then Base64-encoded.
 */
object ContentCodec {
    /** The JSON, or null when content is not such an encoding. */
    fun uncompress(content: String): String? = try {
        GZIPInputStream(ByteArrayInputStream(Base64.decode(content, Base64.DEFAULT))).reader().use { it.readText() }
    } catch (e: Exception) {
        null
    }
}
