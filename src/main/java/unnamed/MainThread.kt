/*
 * Runs a task on the main thread: posted to the main looper, so it runs after the current one
 * even when the caller is on the main thread already.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object MainThread {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(task: Runnable) {
        handler.post(task)
    }
}
