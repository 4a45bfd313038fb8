/*
 * Coroutine that creates its block's continuation at construction, with itself as both receiver
 * and completion. It resumes the block cancellably only when onStart runs.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * Coroutine whose block is created up front and only runs once the coroutine is started.
 */
private class BuiltCoroutine<T>(
    parentContext: CoroutineContext,
    block: suspend ActionScope.() -> T
) : AbstractCoroutine<T>(parentContext, false) {
    private val continuation = block.createCoroutineUnintercepted(this, this)

    override fun onStart() {
        continuation.startCoroutineCancellable(this)
    }
}
