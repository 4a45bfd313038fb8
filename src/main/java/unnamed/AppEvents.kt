/*
 * The app's "a new API key is needed" events: handlers subscribe (AppViewModel.requestHandShake),
 * and each publish runs every handler once, in the order they subscribed.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

object AppEvents {
    private val handlers = CopyOnWriteArrayList<() -> Unit>()

    fun subscribe(handler: () -> Unit) {
        handlers.add(handler)
    }

    fun publish() = handlers.forEach { it() }
}
