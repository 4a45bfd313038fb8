/*
 * Builds a y47 from the receiver's b(), d(), c() and a(), passed in that argument order.
 */
package unnamed

fun ro5.toModel() = y47(b(), d(), c(), a())
