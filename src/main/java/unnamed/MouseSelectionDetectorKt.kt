/*
 * Turns mouse presses on text into selection calls on a MouseSelectionObserver. Each loop pass
 * waits for a primary mouse down and updates a ClickCounter. It then either selects the word under
 * the cursor when the event reports a secondary press, or starts a press with an adjustment chosen
 * by click count. When the observer accepts, the down is consumed and drag follows that pointer,
 * passing each change to a consumer until release.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.isPrimaryPressed

/**
 * Waits for an event (at the main pass) in which the primary button is pressed and every
 * change is a mouse pointer going down.
 */
private suspend fun AwaitPointerEventScope.awaitMouseEventDown(): PointerEvent {
    while (true) {
        val event = awaitPointerEvent(
            pass = PointerEventPass.Main
        )

        if (event.buttons.isPrimaryPressed) {
            // A single change that is not a mouse or did not just go down rejects the whole event,
            // and the loop waits again.
            val allDown = event.changes.all { it.type == PointerType.Mouse && it.changedToDown() }
            if (allDown) {
                return event
            }
        }
    }
}

/**
 * Reports mouse presses and the following drags to the selectionHandler.
 * The selection adjustment depends on the number of consecutive clicks.
 */
internal suspend fun PointerInputScope.mouseSelectionDetector(
    selectionHandler: MouseSelectionObserver,
) {
    awaitEachGesture {
        // The counter is created once per gesture block. Because the inner loop never exits, it
        // sees every later press, so consecutive clicks accumulate.
        val clickCounter = ClickCounter(viewConfiguration)

        while (true) {
            val event: PointerEvent = awaitMouseEventDown()

            clickCounter.onPointerEvent(event)

            val down = event.changes[0]

            if (event.isSecondaryPressed) {
                if (selectionHandler.selectCurrentMouseWord(
                        cursorPosition = down.position
                    )
                ) {
                    down.consume()

                    drag(down.id, MouseSelectionPositionConsumer(selectionHandler))
                }
            } else {
                // Example: a third quick click gives a count of 3 and selects by paragraph. Any
                // count other than 1 or 2 falls to paragraph.
                val adjustment = when (clickCounter.clickCount) {
                    1 -> SelectionAdjustment.None
                    2 -> SelectionAdjustment.Word
                    else -> SelectionAdjustment.Paragraph
                }

                if (selectionHandler.onMousePress(down.position, adjustment)) {
                    down.consume()

                    drag(down.id, MouseSelectionButtonConsumer(selectionHandler, adjustment))
                }
            }
        }
    }
}
