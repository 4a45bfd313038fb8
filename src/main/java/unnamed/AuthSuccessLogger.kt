/*
 * Logs a fixed debug message on success and leaves the AuthResult out of the message.
 */
package unnamed

import android.util.Log
import com.google.firebase.auth.AuthResult

object AuthSuccessLogger {
    fun logSuccess(result: AuthResult) {
        Log.d("FirebaseSucc", "authAnonymously: ")
    }
}
