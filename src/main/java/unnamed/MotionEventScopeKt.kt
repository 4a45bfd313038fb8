/*
 * Hands a MotionEvent to a block. It is either a freshly obtained cancel event that is recycled
 * afterwards, or the pointer event's own event, shifted by an offset for the duration of the block
 * and optionally turned into a cancel.
 */
package unnamed

import android.view.MotionEvent

fun MotionEventScope(nowMillis: Long, block: Function1<MotionEvent, Unit>) {
    // Both times are nowMillis and the position is 0,0; the block must not keep the event, which
    // is recycled once it returns.
    val obtain = MotionEvent.obtain(
        nowMillis,
        nowMillis,
        MotionEvent.ACTION_CANCEL,
        0.0f,
        0.0f,
        0x0
    )
    obtain.setSource(0)
    block.invoke(obtain)
    obtain.recycle()
}

fun toCancelMotionEventScope(pointerEvent: PointerEventData, offset: Long, block: Function1<MotionEvent, Unit>) {
    sendOffsetMotionEvent(pointerEvent, offset, block, true)
}

fun toMotionEventScope(pointerEvent: PointerEventData, offset: Long, block: Function1<MotionEvent, Unit>) {
    sendOffsetMotionEvent(pointerEvent, offset, block, false)
}

// Shifts the event by the offset while the block runs, then restores its location and action.
private fun sendOffsetMotionEvent(
    pointerEvent: PointerEventData,
    offset: Long,
    block: Function1<MotionEvent, Unit>,
    cancel: Boolean
) {
    val motionEvent = pointerEvent.getMotionEvent()
    if (motionEvent == null) {
        throw IllegalArgumentException("The PointerEvent receiver cannot have a null MotionEvent.")
    }
    val action = motionEvent.getAction()
    if (cancel) {
        motionEvent.setAction(MotionEvent.ACTION_CANCEL)
    }
    // An event at 15,25 with offset 10,20 reaches the block at 5,5; afterwards the location and
    // the action saved beforehand are restored.
    motionEvent.offsetLocation(-VectorMath.x(offset), -VectorMath.y(offset))
    block.invoke(motionEvent)
    motionEvent.offsetLocation(VectorMath.x(offset), VectorMath.y(offset))
    motionEvent.setAction(action)
}
