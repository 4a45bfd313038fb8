/*
 * Wraps a State2 and keeps a fixed threshold of 100, both private.
 */
package unnamed

class StateHolder2(
    private val state: State2
) {
    private val threshold = 100
}
