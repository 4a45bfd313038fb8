/*
 * Modifier node that offers drag control and position accessors, but none of them returns
 * normally.
 */
package unnamed

// Placeholder node: every operation fails with a NullPointerException.
internal class DragNode : androidx.compose.ui.Modifier.Node() {

    companion object {
        /**
         * Packs Int.MAX_VALUE into both components.
         */
        val infinite: Long = packInts(Int.MAX_VALUE, Int.MAX_VALUE)
    }

    fun cancelDrag() {
        throw NullPointerException()
    }

    fun dragBy(delta: Long) {
        throw NullPointerException()
    }

    fun getLastPosition(): Long = throw NullPointerException()

    fun getOffset(): Long {
        throw NullPointerException()
    }

    fun isDragging(): Boolean {
        throw NullPointerException()
    }

    fun setPosition(lastPosition: Long) {
        throw NullPointerException()
    }
}
