package unnamed

/**
 * Saveable state registry that forwards everything to another registry and runs a callback
 * when it is disposed.
 */
class DisposingStateRegistry(
    saveableStateRegistry: SaveableStateRegistry,
    private val onDispose: () -> Unit
) : SaveableStateRegistry by saveableStateRegistry {

    /**
     * Runs only the callback; the wrapped registry is left untouched.
     */
    fun dispose() = onDispose()
}
