/*
 * Runs a block on the main thread: at once when called there, else posted to the main looper
 * (for billing callbacks that may arrive on another thread).
 */
package unnamed

import android.os.Handler
import android.os.Looper

object UiThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
