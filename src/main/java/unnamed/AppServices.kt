/*
 * Starts the outside services the app works with: an anonymous Firebase sign-in.
 */
package unnamed

import android.app.Application

object AppServices {

    fun init(application: Application) {
        AnonymousAuthManager().signInAnonymously()
    }
}
