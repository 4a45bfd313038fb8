/*
 * ResultHolder with a pending item result in a lateinit field that must be assigned before it is
 * read.
 */
package unnamed

internal class PagingHolder<E : Any> : ResultHolder {
    lateinit var items: PendingResult<ItemResult<out E>>
}
