/*
 * Single-method interface, usable as a lambda, that receives each value through a suspending emit.
 */
package unnamed

fun interface SuspendConsumer<T> {
  suspend fun emit(value: T)
}
