/*
 * Declares state, a local holding a nullable UiState, which defaults to null.
 */
package unnamed

val state = localOf<UiState?> { null }
