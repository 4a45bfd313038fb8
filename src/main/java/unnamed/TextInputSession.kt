/*
 * Each forwarding method reads isActive once, calls the platform only when it is true, and returns
 * that same value. A false result therefore means the call did not reach the platform service.
 */
package unnamed

/**
 * A handle on a text input session of a [TextInputHost].
 *
 * Calls only reach the [platformTextInputService] while this session is the
 * current session of the [textInputService].
 */
internal class TextInputSession(
    private val textInputService: TextInputHost,
    private val platformTextInputService: PlatformTextInput
) {
    /** Hands this session to the [textInputService]. */
    fun startSession() {
        textInputService.startSession(this)
    }

    /** Hides the keyboard if this session is active. */
    fun hideKeyboard(): Boolean {
        val active = isActive()
        if (active) {
            platformTextInputService.hideKeyboard()
        }
        return active
    }

    /** Indicates if this session is the current session of the [textInputService]. */
    fun isActive(): Boolean {
        // The class does not override equals, so this compares references, and only this exact
        // handle counts as active.
        return textInputService.currentSession() == this
    }

    /** Updates the cursor rectangle if this session is active. */
    fun updateCursorRect(rect: CursorRect): Boolean {
        val active = isActive()
        if (active) {
            platformTextInputService.updateCursorRect(rect)
        }
        return active
    }

    /** Shows the keyboard if this session is active. */
    fun showKeyboard(): Boolean {
        val active = isActive()
        if (active) {
            platformTextInputService.showKeyboard()
        }
        return active
    }

    /** Passes the old and new editor state on if this session is active. */
    fun updateState(
        oldValue: EditorState?,
        newValue: EditorState
    ): Boolean {
        val active = isActive()
        if (active) {
            platformTextInputService.updateState(oldValue, newValue)
        }
        return active
    }
}
