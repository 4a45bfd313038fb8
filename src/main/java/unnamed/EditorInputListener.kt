package unnamed

import android.view.KeyEvent

/**
 * Receives the input that the IME sends to an editor.
 */
interface EditorInputListener {
    /**
     * Called with the edit commands received from the IME.
     *
     * @param editCommands A list of [EditCommand].
     */
    fun onEditCommands(editCommands: List<EditCommand>)

    /**
     * Called when the IME performs an editor action.
     *
     * @param imeAction The IME action.
     */
    fun onImeAction(imeAction: Int)

    /**
     * Called when the IME sends a [KeyEvent] to the editor.
     *
     * @param event The key event.
     */
    fun onKeyEvent(event: KeyEvent)

    /**
     * Called with the [EditorInputConnection] when the IME commits content to the editor.
     */
    fun onCommitContent(ic: EditorInputConnection)
}
