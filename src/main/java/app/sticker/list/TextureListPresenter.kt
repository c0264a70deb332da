/*
 * Loads the background list into a shared view model, and downloads a chosen background's file
 * before passing it to the view. Work runs in coroutines tied to the fragment's lifecycle.
 * downloadWrapper builds a flow of download states, each paired with the background, and
 * downloadBackground collects that flow. A main-thread handler delays the progress hint and keeps
 * it on screen for a minimum time, sharing the downloading flag and start time with the collector.
 */
package app.sticker.list

import android.content.Context
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.download.DownloadHelper
import app.download.DownloadState
import app.editor.viewmodel2.BackgroundViewModel
import app.repository.ResRepository
import app.sheet.TextureSheetFragment
import app.ui.base.ViewRef
import app.view.TextureListView
import app.util.ErrorFormatter
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Background
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class TextureListPresenter(private val fragment: TextureSheetFragment) : ViewRef<TextureListView>() {

    /**
     * Obtained through the fragment, so any other requester using the same fragment gets the same
     * instance and sees the list set here.
     */
    val viewModel: BackgroundViewModel by lazy { ViewModelProvider(fragment).get(BackgroundViewModel::class.java) }
    val repository: ResRepository by lazy { ResRepository() }
    private val activity: FragmentActivity by lazy { fragment.requireActivity() }
    val context: Context get() = activity
    /**
     * Built as soon as the presenter is constructed, so the fragment must already be attached to
     * an activity or requireActivity throws; posted runnables run on the main looper.
     */
    private val handler = Handler(fragment.requireActivity().mainLooper)

    /**
     * True only while the progress hint is showing; set by the delayed runnable and cleared when
     * the hint is dismissed.
     */
    private var downloading = false
    private var downloadStartTime = 0L


    fun loadBackgroundList() {
        fragment.lifecycleScope.launch {
            try {
                view?.onStop()
                val backgrounds = repository.getBackgroundList().map {
                    Background(it.bgId, it.bgName, it.thumbImg, Background.TYPE_BACKGROUND)
                }
                viewModel.setBackgrounds(backgrounds)
                if (backgrounds.isEmpty()) {
                    view?.onStart()
                } else {
                    view?.onReset()
                }
            } catch (e: Exception) {
                // Lifecycle cancellation of the coroutine arrives as this exception type and is
                // not reported to the user as a load failure.
                if (e !is CancellationException) {
                    view?.onMessage(ErrorFormatter.format(e, context.getString(R.string.background_loading_failed)))
                    view?.onError(e)
                }
            }

        }
    }

    fun downloadBackground(background: Background) {
        fragment.lifecycleScope.launch {
            fun startDownloadUi() {
                view?.onWarning(context.getString(R.string.background_downloading))
                downloadStartTime = System.currentTimeMillis()
                downloading = true
            }
            fun finishDownloadUi() {
                view?.onFinish()
                downloading = false
            }

            // The progress hint appears only after 300 ms and then stays for at least 500 ms.
            val onDownloading = Runnable { startDownloadUi() }
            val onDownloadFinish = Runnable { finishDownloadUi() }
            // If the file is ready within 300 ms, the Downloaded branch removes this runnable and
            // no hint appears at all.
            handler.postDelayed(onDownloading, 300)
            downloadWrapper(background).collect { (state, _) ->
                when (state) {
                    is DownloadState.Pending, is DownloadState.Interrupted -> {

                    }
                    is DownloadState.Failed -> {
                        // Both pending runnables are removed so that a late callback cannot show
                        // or hide the hint after the error has been reported.
                        handler.removeCallbacks(onDownloading)
                        handler.removeCallbacks(onDownloadFinish)
                        view?.onFinish()
                        view?.onMessage(ErrorFormatter.format(state.exception,
                            context.getString(R.string.background_download_failed)
                        ))
                        downloading = false
                    }
                    is DownloadState.Downloaded -> {
                        if (downloading) {
                            // Example: the hint was shown and the download ends 200 ms later, so
                            // the hide is posted 300 ms ahead and the hint stays for 500 ms in
                            // total. The background is delivered right away in either case.
                            val elapsed = System.currentTimeMillis() - downloadStartTime
                            if (elapsed >= 500) {
                                view?.onFinish()
                                downloading = false
                            } else {
                                handler.postDelayed(onDownloadFinish, 500 - elapsed)
                            }
                        } else {
                            // The hint was never shown, so the delayed show is cancelled instead.
                            handler.removeCallbacks(onDownloading)
                        }
                        view?.onBackgroundReady(background)
                    }
                }
            }
        }
    }

    /**
     * When the file already exists, only a single Downloaded state is emitted and no download info
     * is requested. Otherwise each helper state is re-emitted with the same file, percent or
     * exception, paired with the background.
     */
    private fun downloadWrapper(background: Background) = flow {
        val file = background.getBackgroundFile(context)
        if (file.exists()) {
            emit(DownloadState.Downloaded(file) to background)
        } else {
            val downloadInfo = repository.getBackgroundDownloadInfo(background.id)
            DownloadHelper.download(downloadInfo.resImg, file).collect {
                when (it) {
                    is DownloadState.Pending -> {
                        emit(DownloadState.Pending(file) to background)
                    }
                    is DownloadState.Interrupted -> {
                        emit(DownloadState.Interrupted(it.percent) to background)
                    }
                    is DownloadState.Downloaded -> {
                        emit(DownloadState.Downloaded(file) to background)
                    }
                    is DownloadState.Failed -> {
                        emit(DownloadState.Failed(it.exception) to background)
                    }
                }
            }
        }
    }.catch {
        // An exception from upstream, including one from the download-info request, is turned into
        // a Failed state, so the collector receives a state instead of a thrown exception.
        emit(DownloadState.Failed(Exception(it)) to background)
    }
}
