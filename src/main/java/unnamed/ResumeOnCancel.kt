/*
 * Completion handler that resumes its continuation with Unit whenever cancellation is signalled.
 */
package unnamed

import kotlin.coroutines.Continuation

private class ResumeOnCancel(
    private val continuation: Continuation<Unit>,
) : CompletionHandlerNode() {
    override fun onCancellation(cause: Throwable?) {
        continuation.resumeWith(Result.success(Unit))
    }
}
