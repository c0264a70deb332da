/*
 * Runs in the fragment's lifecycle scope. load asks the server for the font list, hands it to
 * FontViewModel, and moves the attached FontPickerView from loading to either empty or shown.
 * selectFont makes sure the font file is on disk, downloading and unpacking its zip only while the
 * file is missing, then reports the pick. Cancellation ends either job without any message.
 */
package app.sticker.list

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.download.DownloadHelper
import app.editor.viewmodel2.FontViewModel
import app.media.ZipHelper
import app.repository.ResRepository
import app.util.ErrorFormatter
import com.evrovex.puzzle.model.Font
import com.kuxin.pintushouzhang.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import picker.FontPickerView

/**
 * Presenter of the font page: loads the server's fonts into FontViewModel, and on a pick fetches
 * and unzips the font (once) before reporting it.
 */
class FontListPresenter(private val fragment: Fragment) {

    private var view: FontPickerView? = null
    val listModel: FontViewModel by lazy { ViewModelProvider(fragment).get(FontViewModel::class.java) }
    private val repository by lazy { ResRepository() }

    fun attach(view: FontPickerView) {
        this.view = view
    }

    fun load() {
        fragment.lifecycleScope.launch {
            try {
                view?.showLoading()
                val fonts = repository.getFontList()
                listModel.addFonts(fonts)
                if (fonts.isEmpty()) view?.showEmpty() else view?.hideLoading()
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    view?.showError(e)
                    view?.showToast(ErrorFormatter.format(e, fragment.getString(R.string.font_loading_failed)))
                }
            }
        }
    }

    fun selectFont(font: Font) {
        fragment.lifecycleScope.launch {
            val context = fragment.requireContext()
            val fontFile = font.getFontFile(context)
            try {
                // A font already on disk is reported at once; the download path runs only while
                // the file is missing.
                if (!fontFile.exists()) {
                    view?.showLoadingDialog(fragment.getString(R.string.font_downloading))
                    val zip = font.getZipFontFile(context)
                    // The download address comes from the server for each font; the zip is fetched
                    // to its own file, unpacked into the font file, then deleted.
                    val info = repository.getFontDownloadInfo(font.id)
                    DownloadHelper.downloadSuspend(info.resImg, zip)
                    ZipHelper.unzip(zip, fontFile)
                    zip.delete()
                    view?.dismissLoadingDialog()
                }
                view?.onFontPicked(font)
            } catch (e: Exception) {
                // Any other failure closes the dialog and shows a toast built by ErrorFormatter
                // from the exception and the download-failed text.
                if (e !is CancellationException) {
                    view?.dismissLoadingDialog()
                    view?.showToast(ErrorFormatter.format(e, fragment.getString(R.string.font_download_failed)))
                }
            }
        }
    }
}
