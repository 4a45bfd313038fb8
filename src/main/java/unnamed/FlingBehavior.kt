/*
 * Single-method interface, usable as a lambda, that runs a suspending fling inside a ScrollScope.
 */
package unnamed

fun interface FlingBehavior {
    suspend fun ScrollScope.fling(initialVelocity: Float): Float
}
