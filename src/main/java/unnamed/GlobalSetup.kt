/*
 * Process-wide settings made once at start: RxJava errors that no subscriber can take any more (a request
 * failing after its screen went away) are reported to Crashlytics as non-fatal instead of ending the app.
 */
package unnamed

import io.reactivex.plugins.RxJavaPlugins

object GlobalSetup {

    fun run() {
        RxJavaPlugins.setErrorHandler { error ->
            CrashReporter.logException(error as? Exception ?: Exception(error))
        }
    }
}
