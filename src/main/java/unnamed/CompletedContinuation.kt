package unnamed

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CancelHandler? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    /**
     * Cancelled exactly when a cancel cause is recorded; the other fields do not affect it.
     */
    val isCancelled: Boolean get() = cancelCause != null

    /**
     * Invokes the cancel handler and the on-cancellation callback, if present, with the given cause.
     */
    fun dispatchCancellation(cont: CancelTarget<*>, cause: Throwable) {
        // The cancel handler runs before the onCancellation callback; either may be absent.
        cancelHandler?.let { cont.callCancelHandler(it, cause) }
        onCancellation?.let { cont.callOnCancellation(it, cause) }
    }
}
