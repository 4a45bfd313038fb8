/*
 * Cancellation exception that carries the cancelled job and an optional cause. Two instances are
 * equal when their message, job and cause all match, and hashCode combines the same three values.
 * Its string form appends the job.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.jvm.Transient

internal class JobCancellationException(
    message: String,
    cause: Throwable?,
    job: nd4
) : CancellationException(message) {
    /**
     * Transient, so Java serialization of the exception skips the job.
     */
    @Transient
    @JvmField
    public val job: nd4

    init {
        if (cause != null) initCause(cause)
        this.job = job
    }

    // No stack trace is collected for this exception
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }

    override fun equals(other: Any?): Boolean =
        other === this ||
                other is JobCancellationException && other.message == message && other.job == job && other.cause == cause

    /**
     * message!! holds because the constructor always passes a non-null String to the superclass.
     */
    override fun hashCode(): Int = (message!!.hashCode() * 31 + job.hashCode()) * 31 + (cause?.hashCode() ?: 0)

    override fun toString(): String = "${super.toString()}; job=$job"
}
