/*
 * Starts Firebase for the app and puts the Remote Config defaults from R.xml.remote_config_defaults in place.
 * whenReady runs its callback once those defaults are set (or setting them failed), so code that reads Remote
 * Config after it gets at least the defaults.
 */
package unnamed

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.app.App

object Initializer {

    private lateinit var defaults: Task<Void>

    fun run() {
        FirebaseApp.initializeApp(App.appContext)
        defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
    }

    fun whenReady(callback: () -> Unit) {
        defaults.addOnCompleteListener { callback() }
    }
}
