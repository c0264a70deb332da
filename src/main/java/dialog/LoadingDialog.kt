/*
 * Builds its content in code: a row holding an optional spinner and the message, above a
 * right-aligned button row that starts empty. Because it is not cancelable, back and outside
 * touches leave it open, so it closes only from code or from a button callback.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The app's small modal dialog: a message with a spinner, or, when it is given buttons, a
 * message to answer.
 */
class LoadingDialog(context: Context, message: String, loading: Boolean = true) : Dialog(context) {
    private val buttons = LinearLayout(context).apply { gravity = Gravity.END }

    init {
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        if (loading) row.addView(ProgressBar(context))
        row.addView(TextView(context).apply { text = message; setPadding(32, 0, 0, 0) })
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(48, 32, 48, 32)
        content.addView(row)
        content.addView(buttons)
        setContentView(content)
        setCancelable(false)
    }

    /**
     * Each call appends one button. Its callback receives this dialog, so the callback can close
     * it.
     */
    fun addButton(textRes: Int, onClick: (LoadingDialog) -> Unit) {
        buttons.addView(Button(context).apply { setText(textRes); setOnClickListener { onClick(this@LoadingDialog) } })
    }
}
