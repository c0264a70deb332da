/*
 * Both jobs run in the fragment's lifecycle scope and report through the attached
 * BackgroundSelectListener; while none is attached, those calls are skipped. loadBackgrounds maps
 * each server entry to a background-type Background, puts one custom entry first while the view
 * model's editing flag is set, and stores the list in the view model. select checks for the file,
 * looks up its URL, downloads it and then reports it, with onWarning and onFinish around the
 * download.
 */
package presenter

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.download.DownloadHelper
import app.editor.viewmodel.BackgroundViewModel
import app.puzzle.picker.TextureListFragment
import app.repository.ResRepository
import com.evrovex.puzzle.model.Background
import com.kuxin.pintushouzhang.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import listener.BackgroundSelectListener

/**
 * Loads the server's backgrounds into the inline texture row and downloads a picked texture
 * before reporting it. Where the row supports a custom entry, that entry leads the list.
 */
class TexturePresenter(private val fragment: TextureListFragment) {

    private var view: BackgroundSelectListener? = null

    val viewModel: BackgroundViewModel by lazy { ViewModelProvider(fragment).get(BackgroundViewModel::class.java) }

    private val repository by lazy { ResRepository() }

    fun attach(view: BackgroundSelectListener) {
        this.view = view
    }

    fun loadBackgrounds() {
        fragment.lifecycleScope.launch {
            view?.onLoadStart()
            try {
                val backgrounds = repository.getBackgroundList().map {
                    Background(it.bgId, it.bgName, it.thumbImg, Background.TYPE_BACKGROUND)
                }
                // The custom entry carries no id, name or thumbnail, and only its type sets it
                // apart. For example, three server backgrounds while editing give a list of four,
                // with the custom entry at index 0.
                val custom = if (viewModel.editing) listOf(Background("", "", "", Background.TYPE_CUSTOM)) else emptyList()
                viewModel.setBackgrounds(custom + backgrounds)
                view?.onLoadEnd()
            } catch (e: CancellationException) {
                // Rethrown so that leaving the screen is not reported as a load error.
                throw e
            } catch (e: Exception) {
                view?.onMessage(fragment.getString(R.string.background_loading_failed))
                view?.onError(e)
            }
        }
    }

    /** A texture already on disk is reported at once; otherwise it is downloaded first. */
    fun select(background: Background) {
        fragment.lifecycleScope.launch {
            val file = background.getBackgroundFile(fragment.requireContext())
            try {
                if (!file.exists()) {
                    view?.onWarning(fragment.getString(R.string.background_downloading))
                    background.bgResUrl = repository.getBackgroundDownloadInfo(background.id).resImg
                    DownloadHelper.downloadSuspend(background.bgResUrl, file)
                    view?.onFinish()
                }
                view?.onBackgroundSelected(background)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                view?.onFinish()
                view?.onMessage(fragment.getString(R.string.background_download_failed))
            }
        }
    }
}
