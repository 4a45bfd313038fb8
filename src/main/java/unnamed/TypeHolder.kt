/*
 * Abstract generic class with no members, carrying only its type parameter T.
 */
package unnamed

abstract class TypeHolder<T>
