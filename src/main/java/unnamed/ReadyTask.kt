/*
 * Start-up work that waits until the app is ready (Remote Config defaults in place, main thread idle):
 * schedules the app's background housekeeping with WorkManager, each job once under its own name (a job
 * already scheduled is kept), to run when the network is there: checking the market-data API's call limits
 * (CryptoCompareAPILimitCheckWorker), telling the app's server it was used (LastSeenWorkManager, daily) and
 * telling the alerts server the device is still there while an alert is on (AlertLastSeenUpdateWorker, daily).
 */
package unnamed

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.common.data.domain.last_seen.LastSeenWorkManager
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.util.AlertLastSeenUpdateWorker
import com.oblabex.cryptocyrrency.util.CryptoCompareAPILimitCheckWorker
import java.util.concurrent.TimeUnit

class ReadyTask : Runnable {

    override fun run() {
        val workManager = WorkManager.getInstance(App.appContext)
        schedule(workManager, API_LIMIT_CHECK, CryptoCompareAPILimitCheckWorker::class.java, 6)
        schedule(workManager, LAST_SEEN, LastSeenWorkManager::class.java, 24)
        schedule(workManager, ALERT_LAST_SEEN, AlertLastSeenUpdateWorker::class.java, 24)
    }

    private fun schedule(
        workManager: WorkManager,
        name: String,
        worker: Class<out ListenableWorker>,
        everyHours: Long
    ) {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val request = PeriodicWorkRequest.Builder(worker, everyHours, TimeUnit.HOURS)
            .setConstraints(constraints)
            .build()
        workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    companion object {
        const val API_LIMIT_CHECK = "cryptoCompareApiLimitCheck"
        const val LAST_SEEN = "lastSeen"
        const val ALERT_LAST_SEEN = "alertLastSeenUpdate"
    }
}
