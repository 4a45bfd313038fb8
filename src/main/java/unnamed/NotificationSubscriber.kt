/*
 * Keeps the app reachable by push at every start: fetches the current Firebase messaging token
 * and stores it when it changed (the alerts server and the diagnostics read it from AppPrefs).
 */
package unnamed

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging

class NotificationSubscriber(private val context: Context) {
    fun subscribe() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (token != null && token != AppPrefs.getInstance().getFirebaseToken()) {
                AppPrefs.getInstance().setFirebaseToken(token)
            }
        }
    }
}
