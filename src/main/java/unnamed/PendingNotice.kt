/*
 * A notice the server wants shown once at start: its id and text. It is pending when it has a
 * text that has not been shown yet.
 */
package unnamed

data class PendingNotice(val id: String, val message: String, val isPending: Boolean)
