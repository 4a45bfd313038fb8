/*
 * Read-only holder of a value of type R plus an isValid flag, covariant in R.
 */
package unnamed

interface Lazy<out R> {
    val value: R
    val isValid: Boolean
}
