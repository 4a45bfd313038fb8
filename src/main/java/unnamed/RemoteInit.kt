/*
 * Fetches the server's Remote Config values and makes them active, for the screens that read them
 * on their next start.
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteInit {
    fun start() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }
}
