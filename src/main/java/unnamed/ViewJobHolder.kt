/*
 * Ties a View to a job; @Volatile publishes setJob's replacement to all threads.
 */
package unnamed

import android.view.View

class ViewJobHolder(
        private val view: View,
        @Volatile
        private var job: PendingJob<out JobResult>
) : JobHolder {

    fun setJob(job: PendingJob<out JobResult>) {
        this.job = job
    }

}
