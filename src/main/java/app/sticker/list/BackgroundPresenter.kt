/*
 * Gives the background sheet an AspectRatioViewModel scoped to that sheet fragment, created on
 * first use and shared with anything else that asks the same fragment.
 */
package app.sticker.list

import androidx.lifecycle.ViewModelProvider
import app.editor.viewmodel2.AspectRatioViewModel
import app.sheet.BackgroundSheetFragment
import app.ui.base.Reporter
import app.ui.base.ViewRef

/**
 * Holds the background sheet's ratio choices.
 */
class BackgroundPresenter(private val fragment: BackgroundSheetFragment) : ViewRef<Reporter>() {

    val viewModel: AspectRatioViewModel by lazy { ViewModelProvider(fragment).get(AspectRatioViewModel::class.java) }
}
