/*
 * Fetches a URL with OkHttp and writes the response body into a file, either as a cold Flow of
 * DownloadState updates or as one suspending call that returns the file. Both build the same GET
 * request, adding the cache control only when one is given. Both run the blocking call and the
 * file writes on the IO dispatcher.
 */
package app.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object DownloadHelper {

    /**
     * Emits Pending before writing, percentage updates while copying, then Downloaded. Any
     * upstream exception, including a non-successful status, ends in Failed instead, after the
     * partly written file is deleted. Nothing runs until the flow is collected, and each
     * collection downloads again.
     */
    fun download(
        url: String,
        file: File,
        cacheControl: CacheControl? = null
    ): Flow<DownloadState> = flow {
        val request = if (cacheControl == null) {
            Request.Builder()
                .url(url)
                .get().build()
        } else {
            Request.Builder()
                .url(url)
                .get()
                .cacheControl(cacheControl)
                .build()
        }

        val response = OkHttpClient.Builder().build().newCall(request).execute()
        // Closing the response frees its connection; closing out ends the file, also on failure.
        response.use {
            if (!response.isSuccessful) throw IOException(response.toString())

            val body = response.body ?: throw IOException("response.body is null.")
            // contentLength is -1 when the server sends no length, so total is not positive and no
            // percentage is emitted.
            val total = body.contentLength().toDouble()
            var progress = 0L
            emit(DownloadState.Pending(file))

            val out = FileOutputStream(file)
            out.use {
                val inputStream = body.byteStream()
                val bytes = ByteArray(8 * 1024)
                var len = inputStream.read(bytes)
                while (len >= 0) {
                    out.write(bytes, 0, len)
                    progress += len

                    len = inputStream.read(bytes)
                    // Percent is measured on bytes written so far: with total 200000 and progress
                    // 50000, 50000 / 200000 * 100 gives 25.
                    if (total > 0) emit(DownloadState.Interrupted(percent = (progress / total * 100).toInt()))
                }
            }
        }
        emit(DownloadState.Downloaded(file))
    }
        .catch {
            file.delete()
            emit(DownloadState.Failed(Exception(it)))
        }
        .flowOn(Dispatchers.IO)

    /**
     * Returns the same file once the body is fully copied. An unsuccessful status deletes any
     * existing file and throws IOException to the caller rather than reporting a state.
     */
    suspend fun downloadSuspend(
        url: String,
        file: File,
        cacheControl: CacheControl? = null
    ): File = withContext(Dispatchers.IO) {
        val request = if (cacheControl == null) {
            Request.Builder()
                .url(url)
                .get().build()
        } else {
            Request.Builder()
                .url(url)
                .get()
                .cacheControl(cacheControl)
                .build()
        }
        val response = OkHttpClient.Builder().build().newCall(request).execute()
        response.use {
            if (response.isSuccessful) {
                val body = response.body ?: throw IOException("response.body is null.")
                val out = FileOutputStream(file)
                out.use { body.byteStream().copyTo(it) }
            } else {
                if (file.exists()) file.delete()
                throw IOException(response.toString())
            }
        }
        return@withContext file
    }
}
