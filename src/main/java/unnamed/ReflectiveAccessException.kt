/*
 * Wraps an IllegalAccessException in a general Exception, keeping it as the cause.
 */
package unnamed

class ReflectiveAccessException(cause: IllegalAccessException) : Exception(cause)
