/*
 * Runs a block on the main thread, whichever thread asks.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object MainThread {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
