/*
 * Mirrors a task job's outcome onto a settable future, which this class also delegates its future
 * interface to.
 */
package unnamed

import java.util.concurrent.CancellationException

internal class JobFuture<R>(
    private val job: TaskJob,
    private val future: SettableResultFuture<R> = SettableResultFuture.create(),
) : CallbackFuture<R> by future {

    init {
        job.addCompletionHandler(CompletionListener())
    }

    fun setResult(result: R) {
        future.set(result)
    }

    private inner class CompletionListener : (Throwable?) -> Unit {

        /**
         * A normal finish requires setResult to have run first, or require throws. Cancellation
         * cancels the future, and other failures are stored one level unwrapped.
         */
        override fun invoke(cause: Throwable?) {
            if (cause == null) {
                require(future.isDone)
            } else if (cause is CancellationException) {
                future.cancel(true)
            } else {
                future.setException(cause.cause ?: cause)
            }
        }
    }
}
