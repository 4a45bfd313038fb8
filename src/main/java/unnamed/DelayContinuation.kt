/*
 * Continuation that, when run, schedules itself after time on its context's delay and ties the
 * scheduled handle to its own cancellation.
 */
package unnamed

internal class DelayContinuation<U, T: U>(
    @JvmField val time: Long,
    uCont: Continuation<in U>
) : ScopedContinuation<T>(uCont.context, uCont), Runnable {

    override fun run() {
        val delayScheduler = DelayScheduler.schedule(time, ContextDelay.from(context), this)
        // Cancelling this continuation disposes the pending scheduled run.
        disposeOnCancellation(delayScheduler)
    }

    override fun describeState(): String {
        return "${super.describeState()}(timeMillis=$time)"
    }
}
