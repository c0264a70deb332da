package app.download

import java.io.File

/**
 * What DownloadHelper.download reports: Pending once the server answered, Interrupted with the
 * percent done after each chunk (when the server gives the length), then Downloaded or Failed.
 */
sealed class DownloadState {
    class Pending(val file: File) : DownloadState()
    class Interrupted(val percent: Int) : DownloadState()
    class Downloaded(val file: File) : DownloadState()
    class Failed(val exception: Exception) : DownloadState()
}
