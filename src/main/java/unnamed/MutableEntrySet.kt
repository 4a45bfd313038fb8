/*
 * Exposes a MapBuilder's entries as a mutable set view. Size, clear, membership, iteration and
 * removal all read or change the builder itself. Adding an entry always throws.
 */
package unnamed

internal class MutableEntrySet<K, V>(
    private val builder: MapBuilder<K, V>,
) : AbstractEntrySet<MutableMap.MutableEntry<K, V>, K, V>() {
    override val size: Int
        get() = builder.size

    override fun clear() {
        builder.clear()
    }

    override fun add(element: MutableMap.MutableEntry<K, V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun containsEntry(element: Map.Entry<K, V>): Boolean {
        // A null lookup can mean either an absent key or a key mapped to null, so containsKey is
        // used to tell the two apart. For example, an entry (k, null) matches only when k is
        // actually present.
        val value = builder[element.key]
        return if (value != null) {
            value == element.value
        } else {
            element.value == null && builder.containsKey(element.key)
        }
    }

    override fun iterator(): MutableIterator<MutableMap.MutableEntry<K, V>> {
        return MapEntryIterator(builder)
    }

    override fun removeEntry(element: Map.Entry<K, V>): Boolean {
        // Removes only when the key currently maps to this exact value.
        return builder.remove(element.key, element.value)
    }
}
