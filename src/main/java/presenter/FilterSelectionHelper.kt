/*
 * The work runs in the fragment's lifecycle scope, so it stops when that lifecycle is destroyed. A
 * missing file leads to a loading dialog, a repository look-up of the URL, the download and then
 * the dialog's dismissal. Any failure closes the dialog and shows a toast without selecting the
 * filter.
 */
package presenter

import androidx.lifecycle.lifecycleScope
import app.download.DownloadHelper
import app.repository.ResRepository
import app.ui.bottom.FilterFragment
import com.evrovex.puzzle.model.Filter
import com.kuxin.pintushouzhang.R
import contract.FilterView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Applies a picked filter: its LUT image is fetched into the filter's file when not yet on disk,
 * then the filter is handed to the view.
 */
class FilterSelectionHelper(private val fragment: FilterFragment) {

    private var view: FilterView? = null

    private val repository by lazy { ResRepository() }

    fun attach(view: FilterView) {
        this.view = view
    }

    fun applyFilter(filter: Filter) {
        fragment.lifecycleScope.launch {
            // The same file serves as both the existence check and the download target, so a
            // finished download is reused on later picks.
            val file = filter.getFilterFile(fragment.requireContext())
            try {
                if (!file.exists()) {
                    view?.showLoading(fragment.getString(R.string.filter_downloading))
                    filter.resUrl = repository.getFilterDownloadInfo(filter.id).resImg
                    DownloadHelper.downloadSuspend(filter.resUrl, file)
                    view?.dismissLoading()
                }
                view?.onFilterSelected(filter)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation, when the scope ends, is not reported as a failed
                // download.
                throw e
            } catch (e: Exception) {
                view?.dismissLoading()
                view?.showToast(fragment.getString(R.string.filter_download_failed))
            }
        }
    }
}
