/*
 * Extends BaseHolder with a read-only state property of type StateValue.
 */
package unnamed

interface StateHolder : BaseHolder {
    val state: StateValue
}
