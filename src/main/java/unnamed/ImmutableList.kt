/*
 * Declares a persistent list whose mutating operations return a new ImmutableList instead of
 * altering the receiver. Its Builder supports batched edits, and build() turns it back into an
 * immutable list.
 */
package unnamed

interface ImmutableList<out E> : SubListable<@UnsafeVariance E>, cz3 {
    interface Builder<E> : kotlin.collections.List<E>, kotlin.collections.Collection<E>, kh4, mh4 {
        fun build(): ImmutableList<E>
    }

    fun builder(): Builder<@UnsafeVariance E>

    operator fun set(index: Int, element: @UnsafeVariance E): ImmutableList<E>

    fun add(element: @UnsafeVariance E): ImmutableList<E>

    fun add(index: Int, element: @UnsafeVariance E): ImmutableList<E>

    fun remove(element: @UnsafeVariance E): ImmutableList<E>

    fun removeAt(index: Int): ImmutableList<E>

    fun addAll(elements: Collection<@UnsafeVariance E>): ImmutableList<E>

    fun removeAll(elements: Collection<@UnsafeVariance E>): ImmutableList<E>

    fun filter(predicate: ((E) -> Boolean)): ImmutableList<E>
}
