/*
 * Gives Collapsible items a default that reports them as not expanded.
 */
package unnamed

interface Expandable<V : Item> : Collapsible<V> {
    override fun isExpanded(): Boolean = false
}
