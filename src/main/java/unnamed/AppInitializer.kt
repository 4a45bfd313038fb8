/*
 * Delegates application initialization to AppStarter.start with the given Application.
 */
package unnamed

import android.app.Application

object AppInitializer {

    fun initialize(app: Application) {
        AppStarter.start(app)
    }
}
