/*
 * Starts an anonymous Firebase sign-in and logs the outcome, passing success to
 * AuthSuccessLogger and logging failures here.
 */
package unnamed

import android.util.Log
import com.google.firebase.auth.FirebaseAuth

class AnonymousAuthManager {

    private val firebaseAuthService: FirebaseAuth = FirebaseAuth.getInstance()

    fun signInAnonymously() {
        firebaseAuthService.signInAnonymously()
            .addOnSuccessListener(AuthSuccessLogger::logSuccess)
            .addOnFailureListener {
                Log.d("FirebaseFail", "authAnonymously: $it")
            }
    }
}
