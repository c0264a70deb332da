package dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small modal spinner with a message.
 */
class LoadingDialog(context: Context, message: String) : Dialog(context) {
    init {
        val content = LinearLayout(context)
        content.gravity = Gravity.CENTER_VERTICAL
        content.setPadding(48, 32, 48, 32)
        content.addView(ProgressBar(context))
        content.addView(TextView(context).apply { text = message; setPadding(32, 0, 0, 0) })
        setContentView(content)
        setCancelable(false)
    }
}
