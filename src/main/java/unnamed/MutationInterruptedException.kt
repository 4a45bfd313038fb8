/*
 * Signals an interrupted mutation as a cancellation with a fixed message, and skips capturing a
 * stack trace when it is created.
 */
package unnamed

import java.util.concurrent.CancellationException

private class MutationInterruptedException : CancellationException("Mutation interrupted") {

    override fun fillInStackTrace(): Throwable {
        // Keeps an empty stack trace instead of capturing one.
        this.stackTrace = emptyArray<java.lang.StackTraceElement>()
        return this
    }
}
