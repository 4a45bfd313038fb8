/*
 * Runs the API-key handshakes one after another: each block handed to await goes into a channel, and once
 * start (at app start) has opened it, the blocks run in the order they came, each after the one before has
 * returned. Blocks handed in before start wait for it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object HandShakeChannel {

    private val blocks = Channel<() -> Unit>(Channel.UNLIMITED)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var started = false

    @Synchronized
    fun start() {
        if (started) return
        started = true
        scope.launch {
            for (block in blocks) block()
        }
    }

    fun await(block: () -> Unit) {
        blocks.trySend(block)
    }
}
