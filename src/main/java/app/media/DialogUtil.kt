package app.media

import android.app.Activity
import android.content.Context
import app.ratedialog.RateDialog
import com.kuxin.pintushouzhang.R
import dialog.LoadingDialog

/**
 * Dialogs shown from screens and panels.
 */
object DialogUtil {
    fun showLoadingDialog(context: Context, message: String): LoadingDialog =
        LoadingDialog(context, message).also { it.show() }

    /** Asks the user; each button hands the dialog to its callback, which dismisses it. */
    fun showConfirmDialog(
        activity: Activity,
        message: String,
        onConfirm: (LoadingDialog) -> Unit,
        onCancel: (LoadingDialog) -> Unit
    ): LoadingDialog = LoadingDialog(activity, message, loading = false).also {
        it.addButton(R.string.cancel, onCancel)
        it.addButton(R.string.confirm, onConfirm)
        it.show()
    }

    /** The rating dialog, until the user has rated the app in the market. */
    fun showDialog(activity: Activity) {
        if (RateStore.getInstance(activity).rateState == RATED) return
        RateDialog(activity, R.style.AppDialog).apply { setOwnerActivity(activity) }.show()
    }

    private const val RATED = 31
}
