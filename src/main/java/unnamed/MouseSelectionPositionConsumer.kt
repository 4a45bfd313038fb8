/*
 * Drag callback for word selection. It passes each pointer position to onMouseRelease and consumes
 * the change when that call returns true.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputChange

internal class MouseSelectionPositionConsumer(
    private val selectionHandler: MouseSelectionObserver
) : Function1<PointerInputChange, Unit> {

    override fun invoke(it: PointerInputChange) {
        if (selectionHandler.onMouseRelease(it.position)) {
            it.consume()
        }
    }
}
