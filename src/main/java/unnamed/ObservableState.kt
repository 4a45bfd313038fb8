/*
 * Keeps current and pending state, both starting at initialState, plus a flag.
 */
package unnamed

class ObservableState<S>(initialState: S) {
    var currentState by mutableStateOf(initialState)
    private var pendingState by mutableStateOf(initialState)
    var flag by mutableStateOf(false)
}
