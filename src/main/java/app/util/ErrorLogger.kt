package app.util

import android.util.Log
import android.widget.Toast
import com.evrovex.App

/**
 * Tells the user a short message and logs it.
 */
object ErrorLogger {
    fun log(message: String) {
        Log.w("ErrorLogger", message)
        Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show()
    }
}
