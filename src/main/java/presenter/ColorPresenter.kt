/*
 * Creates the colour view model lazily, scoped to the fragment, and fills it from a new
 * ResRepository on each loadColors call.
 */
package presenter

import androidx.lifecycle.ViewModelProvider
import app.editor.viewmodel.ColorViewModel
import app.puzzle.picker.ColorListFragment
import app.repository.ResRepository
import app.ui.base.Reporter

/**
 * Fills the colour grid with the repository's palette.
 */
class ColorPresenter(private val fragment: ColorListFragment) {

    private var view: Reporter? = null

    val viewModel: ColorViewModel by lazy { ViewModelProvider(fragment).get(ColorViewModel::class.java) }

    fun attach(view: Reporter) {
        this.view = view
    }

    fun loadColors() {
        // Runs on the calling thread; no coroutine is launched.
        viewModel.setColors(ResRepository().getColorList())
    }
}
