/*
 * Start-up of the app's push features: compares the current push token with the stored one and, when it
 * changed while the app was not running, registers the new one with the alerts server (as onNewToken does).
 * TokenRegistrar waits for AlertTokenRefreshWorker, still pending (it needs PriceAlert), so for now there is
 * nothing to run here.
 */
package unnamed

import android.app.Application

object AppFeatures {

    fun init(application: Application) {
    }
}
