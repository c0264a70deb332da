/*
 * Loads the list of sticker tabs from ResRepository in the fragment's lifecycleScope and stores it
 * in BrandViewModel. It then switches the attached SheetView between its loading, empty, content
 * and error states. A failure shows a formatted toast, while cancellation is not reported.
 */
package app.sticker.list

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.editor.viewmodel2.BrandViewModel
import app.repository.ResRepository
import app.ui.base.ViewRef
import app.util.ErrorFormatter
import contract.SheetView
import com.kuxin.pintushouzhang.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class StickerPresenter(private val fragment: Fragment) : ViewRef<SheetView>() {

    val tabViewModel by lazy { ViewModelProvider(fragment).get(BrandViewModel::class.java) }
    private val repository by lazy { ResRepository() }
    /**
     * The value is resolved on first use, and requireContext needs the fragment to be attached at
     * that point.
     */
    private val context by lazy { fragment.requireContext() }

    fun loadTabList() {
        fragment.lifecycleScope.launch {
            try {
                view?.showLoading()
                val result = repository.getStickerTabList()
                // The result is stored even when it is empty, so the view model is updated before
                // the view picks the empty or content state.
                tabViewModel.setBrands(result)
                if (result.isEmpty()) {
                    view?.showEmpty()
                } else {
                    view?.showContent()
                }
            } catch (e: Exception) {
                // Cancellation of the lifecycle scope is dropped silently, while other errors show
                // the toast before showError.
                if (e !is CancellationException) {
                    view?.showToast(ErrorFormatter.format(e, context.getString(R.string.sticker_pack_loading_failed)))
                    view?.showError(e)
                }
            }
        }
    }
}
