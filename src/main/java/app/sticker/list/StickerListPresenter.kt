/*
 * Drives a sticker list screen by loading pages of stickers from ResRepository into the shared
 * StickerViewModel and by fetching single sticker images into local files. Both jobs run as
 * coroutines in the fragment's lifecycleScope and report to the attached view. Downloads go
 * through downloadWrapper, which skips the network when the file already exists. A main-thread
 * Handler and the loading and lastDownloadTime fields time a delayed loading hint around each
 * download.
 */
package app.sticker.list

import android.content.Context
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.download.DownloadHelper
import app.download.DownloadState
import app.editor.viewmodel2.StickerViewModel
import app.repository.ResRepository
import app.ui.base.ViewRef
import app.util.ErrorFormatter
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Sticker
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class StickerListPresenter(private val fragment: Fragment) : ViewRef<StickerListView>() {

    /**
     * The value is resolved on first use, and the lambda calls requireActivity, so the first
     * access needs the fragment to be attached.
     */
    private val context: Context by lazy { fragment.requireActivity() }
    val tabViewModel by lazy { ViewModelProvider(fragment).get(StickerViewModel::class.java) }
    private val repository by lazy { ResRepository() }
    /**
     * Unlike the lazy fields, this calls requireActivity during construction, so the presenter
     * must be created while the fragment is attached; runnables posted here run on the main
     * thread.
     */
    private val handler = Handler(fragment.requireActivity().mainLooper)
    /**
     * Holds the moment the loading hint was shown, not when a download ended; the Downloaded
     * branch measures how long the hint has been visible from it.
     */
    private var lastDownloadTime = 0L
    /**
     * True only between delayShow running and the hint being hidden, which tells the Downloaded
     * branch whether there is a hint to hide or a pending show to cancel.
     */
    private var loading = false

    fun loadStickerList(page: Int) {
        fragment.lifecycleScope.launch {
            try {
                // Each view call is skipped while view is null.
                view?.onStop()
                val keyword = tabViewModel.searchKeyword
                // The search keyword and page size are read from the view model, so each page
                // request matches the current search.
                val stickers = repository.getStickerList(keyword, page, tabViewModel.pageSize)
                    .map {
                        Sticker().apply {
                            id = it.pasterId
                            resImg = it.resImg
                            disColor = it.discolor
                        }
                    }
                // An empty page calls onStart and a non-empty one calls onReset, and in both cases
                // the list is then appended to the view model.
                if (stickers.isEmpty()) {
                    view?.onStart()
                } else {
                    view?.onReset()
                }
                tabViewModel.addStickers(stickers)
            } catch (e: Exception) {
                // Coroutine cancellation, such as when the lifecycle scope ends, is caught here
                // but not reported as an error.
                if (e !is CancellationException) {
                    view?.onError(e)
                    view?.onMessage(ErrorFormatter.format(e, context.getString(R.string.sticker_loading_failed)))
                }
            }
        }
    }

    fun downloadSticker(sticker: Sticker) {
        fragment.lifecycleScope.launch {
            // The loading hint appears only after 300 ms and then stays for at least 500 ms
            val delayShow = Runnable {
                view?.showLoading(context.getString(R.string.sticker_loading))
                lastDownloadTime = System.currentTimeMillis()
                this@StickerListPresenter.loading = true
            }
            val delayHide = Runnable {
                view?.onFinish()
                this@StickerListPresenter.loading = false
            }
            // Example: a download finishing at 200 ms cancels this show, so no hint appears; one
            // finishing at 450 ms finds the hint shown at 300 ms, so diff is 150 and delayHide
            // runs 350 ms later.
            handler.postDelayed(delayShow, 300)
            // Pending and Interrupted are ignored, so only Downloaded or Failed change the hint.
            downloadWrapper(sticker).collect { (state, _) ->
                when (state) {
                    is DownloadState.Pending -> {
                    }
                    is DownloadState.Downloaded -> {
                        if (loading) {
                            val diff = System.currentTimeMillis() - lastDownloadTime
                            if (diff >= 500) {
                                view?.onFinish()
                                this@StickerListPresenter.loading = false
                            } else {
                                handler.postDelayed(delayHide, 500 - diff)
                            }
                        } else {
                            // The hint has not appeared yet, so cancelling the pending show is
                            // enough.
                            handler.removeCallbacks(delayShow)
                        }
                        // This is reported at once, even when hiding the hint is deferred.
                        view?.onStickerDownloaded(sticker)
                    }
                    is DownloadState.Interrupted -> {
                    }
                    is DownloadState.Failed -> {
                        // Both pending runnables are cleared so that a late show or hide cannot
                        // run after the failure is displayed.
                        handler.removeCallbacks(delayShow)
                        handler.removeCallbacks(delayHide)
                        view?.onFinish()
                        view?.onMessage(ErrorFormatter.format(state.exception, context.getString(R.string.sticker_download_failed)))
                        this@StickerListPresenter.loading = false
                    }
                }
            }
        }
    }

    private fun downloadWrapper(sticker: Sticker): Flow<Pair<DownloadState, Sticker>> {
        return flow {
            // An existing local file counts as downloaded, so no request is made.
            val file = sticker.getStickerFile(context)
            if (file.exists()) {
                emit(DownloadState.Downloaded(file) to sticker)
            } else {
                // Each upstream state is re-emitted against the local file and paired with the
                // sticker, and Failed keeps the original exception.
                DownloadHelper.download(sticker.resImg, file).collect { state ->
                    when (state) {
                        is DownloadState.Pending -> emit(DownloadState.Pending(file) to sticker)
                        is DownloadState.Interrupted -> emit(DownloadState.Interrupted(state.percent) to sticker)
                        is DownloadState.Failed -> emit(DownloadState.Failed(state.exception) to sticker)
                        is DownloadState.Downloaded -> emit(DownloadState.Downloaded(file) to sticker)
                    }
                }
            }
        }.catch { e ->
            emit(DownloadState.Failed(Exception(e)) to sticker)
        }
    }

}
