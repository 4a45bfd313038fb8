/*
 * Lets implementers expose the current value of any ScopedValue through an extension property.
 */
package unnamed

interface CurrentScopeReader {
    val <T : Any?> ScopedValue<T>.current: T
}
