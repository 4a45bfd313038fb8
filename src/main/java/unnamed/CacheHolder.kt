/*
 * Holds one package-level ji6 instance, created once by oi6.a with 1008.
 */
package unnamed

val cache: ji6 = oi6.a(1008)
