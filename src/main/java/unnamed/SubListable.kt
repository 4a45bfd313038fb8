/*
 * Gives read-only lists sublists that are views indexing into the source rather than copies. A
 * nested view keeps the root source and adds offsets, so views of views stay one level deep.
 */
package unnamed

public interface SubListable<out E : Any?> : List<E>, ReadOnlyCollection<E> {

    override fun subList(fromIndex: Int, toIndex: Int): SubListable<E> = SubListView(this, fromIndex, toIndex)

    private class SubListView<out E>(
        private val source: SubListable<E>,
        private val offset: Int,
        private val end: Int
    ) : kotlin.collections.AbstractList<E>(), SubListable<E> {

        override val size: Int = end - offset

        init {
            ListIndexChecks.checkRangeIndexes(offset, end, source.size)
        }

        override operator fun get(index: Int): E {
            ListIndexChecks.checkElementIndex(index, size)
            return source[offset + index]
        }

        override fun subList(fromIndex: Int, toIndex: Int): SubListable<E> {
            ListIndexChecks.checkRangeIndexes(fromIndex, toIndex, size)
            // For example, a view at offset 2 asked for subList(1, 3) becomes a view of source
            // from 3 to 5.
            return SubListView(source, fromIndex + offset, offset + toIndex)
        }
    }
}
