package util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel the app was built for: the CHANNEL meta-data of the manifest.
 */
object AppChannel {
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
