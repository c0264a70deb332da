package app.media

import android.graphics.Typeface

/**
 * Keeps the app-wide typeface loaded from the bundled font at start.
 */
object FontHolder {
    var typeface: Typeface? = null
}
