/*
 * Hands on the URI an activity was opened with (a deep link), if any.
 */
package unnamed

import android.app.Activity
import android.net.Uri

class UriReceiver {
    fun listen(activity: Activity, onUri: (Uri) -> Unit) {
        activity.intent?.data?.let(onUri)
    }
}
