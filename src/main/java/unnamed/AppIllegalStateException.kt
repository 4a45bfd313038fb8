/*
 * Exception type that carries only a message and subclasses IllegalStateException.
 */
package unnamed

class AppIllegalStateException(message: String) : IllegalStateException(message)
