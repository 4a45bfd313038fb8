/*
 * Adapts an Android OutcomeReceiver callback to a coroutine Continuation, resuming it with the
 * result or the error; the class is itself the AtomicBoolean flag guarding that resume.
 */
package unnamed

import android.os.Build
import android.os.OutcomeReceiver
import androidx.annotation.RequiresApi
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@RequiresApi(Build.VERSION_CODES.S)
private class ContinuationOutcomeReceiver<in R, in E : Throwable>(private val continuation: Continuation<R>) :
    OutcomeReceiver<R, E>,
    AtomicBoolean(false) {

    override fun onResult(result: R) {
        // compareAndSet flips the flag only once, so the first callback wins and any later
        // onResult or onError is dropped.
        if (compareAndSet(false, true)) continuation.resume(result)
    }

    override fun onError(error: E) {
        if (compareAndSet(false, true)) continuation.resumeWithException(error)
    }

    override fun toString(): String = "ContinuationOutcomeReceiver(outcomeReceived = ${get()})"
}
