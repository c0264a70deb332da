package app.media

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Hands app-market links to the system.
 */
object MarketHelper {
    /** Opens this app's page in the installed app market. */
    fun openMarket(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
