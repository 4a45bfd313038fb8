/*
 * Runs one resumption of a coroutine as a schedulable task. run() takes the stored state, decides
 * whether it means success, failure or cancellation, and resumes the underlying continuation
 * inside the coroutine's thread context. Subclasses supply the delegate, the state and the
 * cancellation hook. Any throwable that escapes the resume or the task context's afterTask is
 * wrapped and sent to the context's exception handler instead of being thrown.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal abstract class DispatchedTask<in T>(
    @JvmField var resumeMode: Int
) : Task2() {
    abstract fun getDelegate(): Continuation<T>

    /**
     * Called when this task was cancelled while it was being dispatched.
     */
    open fun cancelResult(state: Any?, cause: Throwable) {}

    /**
     * Called from `run`.
     */
    abstract fun takeState(): Any?

    public open fun <T> getSuccessfulResult(state: Any?): T =
        state as T

    /**
     * Only a CompletedExceptionally state counts as a failure. Any other state, including null,
     * yields null and is resumed as a success.
     */
    public open fun getExceptionalResult(state: Any?): Throwable? =
        (state as? CompletedExceptionally)?.cause


    /**
     * When both throwables are present, the afterTask failure is attached to the resume failure as
     * a suppressed exception, so a single report carries both.
     */
    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val reason = CoroutinesInternalError("Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause!!
        )
        handleCoroutineException(getDelegate().context, reason)
    }

    final override fun run() {
        val taskContext = this.taskContext
        var fatalException: Throwable? = null
        try {
            // The cast requires getDelegate to return a DispatchedContinuation. If it does not,
            // the resulting ClassCastException is caught below and reported as fatal.
            val delegate = getDelegate() as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val countOrElement = delegate.countOrElement
            val context = continuation.context
            val oldValue = updateThreadContext(context, countOrElement)
            // NO_THREAD_ELEMENTS means nothing was installed, so no undispatched coroutine has to
            // be looked up.
            val undispatchedCompletedContinuation = if (oldValue !== NO_THREAD_ELEMENTS)
                createUndispatchedCoroutine(continuation, context, oldValue)
            else
                null
            try {
                val jobContext = continuation.context
                val state = takeState()
                val exception = getExceptionalResult(state)
                // The job is consulted only for a successful state in a cancellable mode. An
                // exceptional state is delivered unchanged even when the job is cancelled.
                val job = if (exception == null && resumeMode.isCancellableMode) jobContext[Job] else null
                // If the job was cancelled before this task ran, the success value is handed to
                // cancelResult and the continuation gets the job's cancellation exception instead.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    cancelResult(state, cause)
                    continuation.resumeWithException(cause)
                } else {
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else {
                        continuation.resume(getSuccessfulResult(state))
                    }
                }
            } finally {
                // The thread context is restored unless the undispatched coroutine keeps it
                if (undispatchedCompletedContinuation === null || undispatchedCompletedContinuation.clearThreadContext()) {
                    restoreThreadContext(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            // The exception is caught rather than rethrown so that afterTask still runs and both
            // failures are reported together.
            fatalException = e
        } finally {
            // runCatching keeps an afterTask failure from replacing fatalException.
            val result = kotlin.runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }
}
