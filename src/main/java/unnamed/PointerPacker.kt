/*
 * Packs the raw screen X and Y of one pointer into one Long.
 */
package unnamed

import android.view.MotionEvent

internal object PointerPacker {
    fun packRawPosition(event: MotionEvent, index: Int): Long {
        return OffsetPacker.pack(
            event.getRawX(index),
            event.getRawY(index))
    }
}
