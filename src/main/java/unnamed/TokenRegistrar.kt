/*
 * Tells the alerts server about a new push token: enqueues AlertTokenRefreshWorker with the stored (old) token
 * and the new one, to run when the network is there. Callers store the new token afterwards.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.oblabex.cryptocyrrency.util.AlertTokenRefreshWorker

class TokenRegistrar(private val context: Context) {

    fun register(token: String) {
        val request = OneTimeWorkRequest.Builder(AlertTokenRefreshWorker::class.java)
            .setInputData(workDataOf("oldToken" to AppPrefs.getInstance().getFirebaseToken(), "newToken" to token))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .addTag(TAG)
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }

    companion object {
        const val TAG = "alertTokenRefresh"
    }
}
