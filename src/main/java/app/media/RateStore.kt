/*
 * Keeps one instance per process, built on the application context so that no activity is held;
 * rate_state in the "rate" preferences holds the answer.
 */
package app.media

import android.content.Context

/**
 * Remembers how the user answered the rating dialog, in the app's preferences.
 */
class RateStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("rate", Context.MODE_PRIVATE)

    /**
     * Reads 0 until a value is written; the setter saves asynchronously with apply.
     */
    var rateState: Int
        get() = prefs.getInt("rate_state", 0)
        set(value) = prefs.edit().putInt("rate_state", value).apply()

    companion object {
        @Volatile
        private var instance: RateStore? = null

        fun getInstance(context: Context): RateStore =
            instance ?: synchronized(this) { instance ?: RateStore(context.applicationContext).also { instance = it } }
    }
}
