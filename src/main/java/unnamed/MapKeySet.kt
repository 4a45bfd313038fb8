/*
 * Exposes a trie map's keys as a read-only set by asking the map for membership, iteration and
 * size.
 */
package unnamed

class MapKeySet<K, V>(private val map: HashTrieMap<K, V>) : BaseSet<K>(), ReadOnlySet<K> {

    override fun contains(element: K): Boolean = map.containsKey(element)

    override fun iterator(): Iterator<K> = HashTrieKeyIterator(map.rootNode())

    override val size: Int
        get() = map.size
}
