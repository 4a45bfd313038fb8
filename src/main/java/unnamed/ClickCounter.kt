/*
 * Compares each pointer event's first change with the click before it. clickCount grows while
 * clicks stay within the double-tap timeout and closer than 100 units, and resets to 1 otherwise.
 */
package unnamed

// Counts consecutive clicks that land close together in both time and position.
internal class ClickCounter(private val viewConfiguration: ViewConfiguration) {

    var clickCount: Int = 0
        private set

    private var lastClick: TouchPoint? = null

    fun isSameSpot(prevClick: TouchPoint, newClick: TouchPoint): Boolean {
        val distance = VectorMath.distance(VectorMath.minus(newClick.position(), prevClick.position()))
        // The bound is strict, so a distance of exactly 100 starts a new count.
        return distance < 100f
    }

    fun isWithinTimeout(prevClick: TouchPoint, newClick: TouchPoint): Boolean {
        return newClick.uptimeMillis() - prevClick.uptimeMillis() < viewConfiguration.doubleTapTimeoutMillis()
    }

    fun onPointerEvent(event: PointerEventData) {
        val prevClick = lastClick
        // Only the first change is read, so an event with no changes would throw.
        val newClick = event.changes()[0]

        if (prevClick != null && isWithinTimeout(prevClick, newClick) && isSameSpot(
                prevClick,
                newClick
            )
        ) {
            clickCount++
        } else {
            clickCount = 1
        }

        // Stored in every case, so each click is compared only with the one just before it.
        lastClick = newClick
    }
}
