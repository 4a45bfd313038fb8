/*
 * Drag callback for primary presses. It sends each position to onMouseDrag with the adjustment
 * fixed at press time and consumes the change when the call returns true.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputChange

internal class MouseSelectionButtonConsumer(
    private val selectionHandler: MouseSelectionObserver,
    private val selectionAdjustment: SelectionAdjustment
) : Function1<PointerInputChange, Unit> {

    override fun invoke(it: PointerInputChange) {
        if (selectionHandler.onMouseDrag(it.position, selectionAdjustment)) {
            it.consume()
        }
    }
}
