/*
 * Runs a blocking block from a coroutine so that cancelling the coroutine can interrupt the thread
 * running it. withContext first switches to the given context. A ThreadState is then set up
 * against that context's job. Any InterruptedException is rethrown as a CancellationException.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal suspend fun <T> runInterruptible(
    context: CoroutineContext = EmptyCoroutineContext,
    block: () -> T
): T = withContext(context) {
    runBlockingInterruptible(coroutineContext, block)
}

private fun <T> runBlockingInterruptible(
    coroutineContext: CoroutineContext, block: () -> T
): T = try {
    val threadState = ThreadState(coroutineContext.job)
    threadState.setup()
    try {
        block()
    } finally {
        // Clearing happens in finally, on both normal return and failure, so an interrupt caused
        // by cancellation does not carry over to later work on the same thread.
        threadState.clearInterrupt()
    }
} catch (e: InterruptedException) {
    // initCause keeps the original InterruptedException attached to the cancellation for
    // diagnosis.
    throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
}
