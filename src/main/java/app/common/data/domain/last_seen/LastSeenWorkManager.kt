package app.common.data.domain.last_seen

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import unnamed.ApiErrorHandler
import unnamed.ApiProvider
import unnamed.AppPrefs
import unnamed.DispatcherProvider
import unnamed.HandShakeChannel
import unnamed.HandShakeRequest
import unnamed.PayloadEncoder
import unnamed.Scopes
import unnamed.KoinUtils
import unnamed.startJob

class LastSeenWorkManager(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    private val apiService: ApiProvider = KoinUtils.get(ApiProvider::class.java)

    private val scope = Scopes.of(DispatcherProvider.background())

    private val client: ApiErrorHandler by lazy {
        ApiErrorHandler { error ->
            // An unauthorized response starts a new handshake
            if (error.code() == 401) handShake()
        }
    }

    override fun doWork(): Result {
        scope.startJob(client.context()) {
            apiService.lastSeenApi().updateLastSeen()
        }

        // Success is returned at once. The job above runs on its own scope, so its outcome never
        // changes this result.
        return Result.success()
    }

    private fun handShake() {
        // The handshake request is sent only inside the block handed to HandShakeChannel.await.
        HandShakeChannel.await {
            scope.startJob {
                // The request pairs the session token with the encoded stored handshake data.
                val request = HandShakeRequest(
                    apiService.session().token(),
                    PayloadEncoder().encode(
                        AppPrefs.handShakeData()
                    )
                )
                apiService.lastSeenApi().handShake(body = request)
            }
        }
    }
}
