/*
 * Hides or shows the soft keyboard through the system InputMethodManager, which each method looks
 * up again from the given context.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardHelper {

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // The decor view carries the activity window's token, so hiding against it targets the
        // whole window rather than one focused view.
        val view = activity.window.decorView
        hideSoftInput(activity, view)
    }

    @JvmStatic
    fun hideSoftInput(context: Context, target: View) {
        inputMethodManager(context).hideSoftInputFromWindow(target.windowToken, 0)
    }

    @JvmStatic
    fun showSoftInput(context: Context, target: EditText) {
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        inputMethodManager(context).showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
    }

    fun inputMethodManager(context: Context): InputMethodManager {
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
}
