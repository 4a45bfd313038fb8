/*
 * Records caught exceptions as non-fatal Crashlytics reports, and fetches the instance on first
 * use.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashReporter : Any() {

    private val crashlytics by lazy {
        FirebaseCrashlytics.getInstance()

    }

    fun logException(ex: Exception) {
        crashlytics.recordException(ex)
    }
}
