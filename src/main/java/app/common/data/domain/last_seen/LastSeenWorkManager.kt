/*
 * Background work task that calls updateLastSeen on the API and starts a handshake if a call fails
 * with 401. doWork launches the request on this worker's own IO coroutine scope and returns
 * success at once, without waiting for the call. Errors go to the ErrorMapper's exception handler,
 * which calls handShake on a 401. handShake waits on HandShakeChannel, then sends the Firebase
 * token and the stored current plan through the API in a new coroutine on the same scope.
 */
package app.common.data.domain.last_seen

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.DataManager
import unnamed.ErrorMapper
import unnamed.HandShakeChannel
import unnamed.HandShakeRequest
import unnamed.Key
import unnamed.KoinUtils

class LastSeenWorkManager(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    private val apiService: DataManager = KoinUtils.get(DataManager::class.java)

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so the handshake
     * launched after a failed update can still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val client: ErrorMapper by lazy {
        ErrorMapper { error ->
            // An unauthorized response starts a new handshake
            if (error.code() == 401) handShake()
        }
    }

    override fun doWork(): Result {
        scope.launch(client.exceptionHandler) {
            apiService.api().updateLastSeen()
        }

        // The result is success even if the launched request later fails, because the coroutine is
        // not awaited.
        return Result.success()
    }

    private fun handShake() {
        HandShakeChannel.await {
            scope.launch {
                // The request pairs the device token with the stored plan.
                val request = HandShakeRequest(
                    apiService.preferences().getFirebaseToken(),
                    apiService.preferences().getString(Key.CurrentPlan, "") ?: ""
                )
                apiService.api().handShake(request = request)
            }
        }
    }
}
