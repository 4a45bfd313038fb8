/*
 * Start-up of the app's push features: compares the current push token with the stored one and, when it
 * changed while the app was not running, registers the new one with the alerts server (as onNewToken does)
 * and stores it. Without Google Play services the token cannot be had and nothing is done.
 */
package unnamed

import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging

object AppFeatures {

    fun init(application: Application) {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (AppPrefs.getInstance().getFirebaseToken() != token) {
                TokenRegistrar(application).register(token)
                AppPrefs.getInstance().setFirebaseToken(token)
            }
        }
    }
}
