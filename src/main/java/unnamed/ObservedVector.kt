/*
 * Wraps a MutableVector so that add, removeAt and clear each run onVectorMutated after the change,
 * while get, size and asList read the vector directly. Changes made through the public vector or
 * through the list from asList do not fire the callback.
 */
package unnamed

import androidx.compose.runtime.collection.MutableVector

class ObservedVector<T>(
    val vector: MutableVector<T>,
    private val onVectorMutated: () -> Unit,
) {
    operator fun get(index: Int): T = vector[index]
    fun add(index: Int, element: T) {
        vector.add(index, element)
        onVectorMutated()
    }
    val size: Int get() = vector.size
    fun asList(): List<T> = vector.asMutableList()
    /**
     * An out-of-range index throws inside removeAt, so the callback runs only after a successful
     * removal.
     */
    fun removeAt(index: Int): T = vector.removeAt(index).also { onVectorMutated() }
    fun clear(){vector.clear();onVectorMutated()}
}
