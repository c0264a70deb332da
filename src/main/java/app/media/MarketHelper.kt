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

    /** Hands QQ the link that opens the app's user group for joining. */
    fun joinQqGroup(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(QQ_GROUP_LINK + QQ_GROUP_KEY))
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private const val QQ_GROUP_LINK = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"

    /** The group's key, given by QQ when the group is set up. */
    private const val QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY"
}
