/*
 * Collects an upstream flow and runs a suspending transform for each value, keeping only the
 * newest value's transform alive. The channel-flow machinery calls create3 when it fuses this
 * operator with a new context or buffer, and calls flowCollect to do the work.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class ChannelFlowTransformLatest<T, R>(
    private val transform: suspend FlowCollector<R>.(T) -> Unit,
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowOperator<T, R>(flow, context, capacity, onBufferOverflow) {
    /**
     * Rebuilds the operator with the same transform and upstream, so fused context and buffer
     * settings take effect.
     */
    override fun create3(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<R> =
        ChannelFlowTransformLatest(transform, flow, context, capacity, onBufferOverflow)

    // Each new value cancels and awaits the transform still running for the previous one
    override suspend fun flowCollect(collector: FlowCollector<R>): Unit = coroutineScope {
        var previousFlow: Job? = null
        flow.collect { value ->
            previousFlow?.let {
                it.cancel(CancellationException())
                // Joining makes the old transform finish its cancellation before the new one
                // starts, so their emissions never interleave.
                it.join()
            }
            // UNDISPATCHED runs the transform at once, up to its first suspension, before the next
            // upstream value is handled.
            previousFlow = launch(start = CoroutineStart.UNDISPATCHED) {
                collector.transform(value)
            }
        }
    }
}
