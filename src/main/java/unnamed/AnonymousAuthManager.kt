/*
 * Starts an anonymous sign-in through a looked-up service and logs the outcome, passing success to
 * AuthSuccessLogger and logging failures here.
 */
package unnamed

import android.util.Log

class AnonymousAuthManager {

    private val firebaseAuthService: RemoteAdConfig = qk4.c(RemoteAdConfig::class.java)

    fun signInAnonymously() {
        // If c() or h() returns null, no listener is attached and nothing is logged.
        firebaseAuthService.c()?.h()
            ?.addOnSuccessListener(AuthSuccessLogger::logSuccess)
            ?.addOnFailureListener {
                Log.d("FirebaseFail", "authAnonymously: $it")
            }
    }
}
