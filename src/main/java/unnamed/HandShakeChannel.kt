/*
 * Runs the API-key handshakes one after another: each block handed to await goes into a channel, and once
 * start (at app start) has opened it, the blocks run in the order they came, each after the one before has
 * returned. Blocks handed in before start wait for it. start also has the app's first handshake made
 * (AppViewModel.requestHandShake answering AppEvents).
 */
package unnamed

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object HandShakeChannel {

    private val blocks = Channel<() -> Unit>(Channel.UNLIMITED)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var started = false
    private val handShaker by lazy { AppViewModel().also { it.requestHandShake() } }

    @Synchronized
    fun start() {
        if (started) return
        started = true
        scope.launch {
            for (block in blocks) block()
        }
        // The start's own handshake: once the start has run (Koin is up then), the app's handshake
        // view model answers AppEvents, and the first event asks for this device's key.
        Handler(Looper.getMainLooper()).post {
            handShaker
            AppEvents.publish()
        }
    }

    fun await(block: () -> Unit) {
        blocks.trySend(block)
    }
}
