/*
 * Tells when the app is ready for deferred start-up work: onReady callbacks run on the main thread once it
 * first has nothing else to do after start (Application.onCreate and the first screen are done).
 */
package unnamed

import android.os.Looper

class ReadyNotifier private constructor() {

    fun onReady(callback: () -> Unit) {
        Looper.getMainLooper().queue.addIdleHandler {
            callback()
            false
        }
    }

    companion object {
        private val instance = ReadyNotifier()

        @JvmStatic
        fun getInstance(): ReadyNotifier = instance
    }
}
