package app.media

import android.content.Context

/**
 * Facts about the installed app.
 */
object AppUtils {
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
