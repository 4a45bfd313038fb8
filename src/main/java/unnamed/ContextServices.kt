/*
 * Starts the services that need the application context: Koin, with the app's context and modules, so that
 * KoinUtils.get/inject find the repositories and view models anywhere in the app.
 */
package unnamed

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

object ContextServices {

    fun init(context: Context) {
        startKoin {
            androidContext(context)
        }
    }
}
