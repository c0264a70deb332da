package app.media

import android.content.Context
import dialog.LoadingDialog

/**
 * Dialogs shown from screens and panels.
 */
object DialogUtil {
    fun showLoadingDialog(context: Context, message: String): LoadingDialog =
        LoadingDialog(context, message).also { it.show() }
}
