/*
 * Fetches the layouts for a photo count from ResRepository inside the fragment's lifecycle scope
 * and stores them in the fragment-scoped AspectRatioViewModel. Failures go to the attached
 * LayoutCallbacks as a formatted message.
 */
package b7

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.editor.viewmodel.AspectRatioViewModel
import app.layout.LayoutPickerFragment
import app.repository.ResRepository
import com.kuxin.pintushouzhang.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import y6.LayoutCallbacks

/**
 * Loads the server's grid layouts for a photo count into the picker's view model.
 */
class LayoutSelectionHelper(private val fragment: LayoutPickerFragment) {

    private var view: LayoutCallbacks? = null

    /**
     * The view model is created on first use and scoped to the fragment, so getViewModel and
     * loadLayouts share the same instance.
     */
    private val model: AspectRatioViewModel by lazy { ViewModelProvider(fragment).get(AspectRatioViewModel::class.java) }

    fun attachView(view: LayoutCallbacks) {
        this.view = view
    }

    fun getViewModel(): AspectRatioViewModel = model

    fun loadLayouts(photoCount: Int) {
        fragment.lifecycleScope.launch {
            try {
                model.setLayouts(ResRepository().getLayoutTemplateList(imgNum = photoCount))
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the coroutine stops when the scope ends,
                // instead of being reported as an error.
                throw e
            } catch (e: Exception) {
                // With no view attached, the error is dropped. A null exception message is
                // formatted as an empty string.
                view?.showMessage(fragment.getString(R.string.error_message, e.message ?: ""))
            }
        }
    }
}
