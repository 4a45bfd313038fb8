/*
 * Stores values in a growable array indexed directly by the int key, counting occupied slots and
 * iterating them in ascending index order while skipping nulls.
 */
package unnamed

class ArrayMapImpl<T : Any> private constructor(private var items: Array<Any?>, private var size: Int) : AbstractArrayMap<T>() {
    constructor() : this(arrayOfNulls(20), 0)

    /**
     * Doubles the capacity until index i fits: with capacity 20 and i = 45, 40 is still too small,
     * so the array grows to 80.
     */
    private fun ensureCapacity(i: Int) {
        if (this.items.size <= i) {
            var size2 = this.items.size * 2
            while (size2 <= i) {
                size2 *= 2
            }
            val copyOf = items.copyOf(size2)
            this.items = copyOf
        }
    }

    override fun getSize(): Int {
        return size
    }

    override fun get(index: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return items.getOrNull(index) as T?
    }

    override fun set(index: Int, value: T) {
        ensureCapacity(index)
        // size counts occupied slots, so overwriting an existing value leaves it unchanged and
        // only filling a null slot adds one.
        if (items[index] == null) {
            size = size + 1
        }
        items[index] = value
    }

    override fun iterator(): Iterator<T> {
        return object: ComputingIterator<T>() {
            private var index = -1

            override fun computeNext() {
                do {
                    index++
                    if (index >= items.size) {
                        done()
                        return
                    }
                } while (items[index] == null)

                @Suppress("UNCHECKED_CAST")
                setNext(items[index] as T)
            }
        }
    }

    companion object
}
