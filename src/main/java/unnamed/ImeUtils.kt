/*
 * Helpers that fill an EditorInfo for the input method from field settings. applyImeOptions first
 * sets the keyboard action, then the input type, then adds multi-line, capitalization and
 * autocorrect flags to text types only. Last, it copies the selection and text and adds the
 * no-fullscreen flag. asExecutor turns a Choreographer into an Executor that defers work to the
 * next frame.
 */
package unnamed

import android.text.InputType
import android.view.Choreographer
import android.view.inputmethod.EditorInfo
import androidx.emoji2.text.e
import java.util.concurrent.Executor

/**
 * Public entry that delegates to the private emoji update below.
 */
fun updateEditorInfo(info: EditorInfo) {
    updateEmojiEditorInfo(info)
}

// Runs each task on the next frame callback of this choreographer.
fun Choreographer.asExecutor(): Executor =
    Executor { runnable -> postFrameCallback { runnable.run() } }

/**
 * True only when every bit of flag is set in this value.
 */
private fun Int.hasFlag(flag: Int): Boolean {
    // Infix and binds tighter than ==, so this reads (this and flag) == flag; for example 0x21 and
    // 0x1 gives 0x1, so true.
    return this and flag == flag
}

fun EditorInfo.applyImeOptions(
    imeOptions: ImeOptions,
    textFieldValue: EditorState
) {
    // keyboard action
    val keyboardAction = when (imeOptions.imeAction) {
        ImeAction.Default -> {
            if (imeOptions.singleLine) {
                // Single line fields finish with Done, multi line fields leave the action
                // unspecified.
                EditorInfo.IME_ACTION_DONE
            } else {
                EditorInfo.IME_ACTION_UNSPECIFIED
            }
        }

        ImeAction.None -> EditorInfo.IME_ACTION_NONE
        ImeAction.Go -> EditorInfo.IME_ACTION_GO
        ImeAction.Next -> EditorInfo.IME_ACTION_NEXT
        ImeAction.Previous -> EditorInfo.IME_ACTION_PREVIOUS
        ImeAction.Search -> EditorInfo.IME_ACTION_SEARCH
        ImeAction.Send -> EditorInfo.IME_ACTION_SEND
        ImeAction.Done -> EditorInfo.IME_ACTION_DONE
        else -> error("invalid ImeAction")
    }

    // Plain assignment replaces any earlier options, so every flag ORed in below must come after
    // this line.
    this.imeOptions = keyboardAction

    inputType = when (imeOptions.keyboardType) {
        KeyboardKind.Text -> InputType.TYPE_CLASS_TEXT
        KeyboardKind.Ascii -> {
            // Ascii keeps the text class and adds force-ASCII on top of the action set above.
            this.imeOptions = this.imeOptions or EditorInfo.IME_FLAG_FORCE_ASCII
            InputType.TYPE_CLASS_TEXT
        }

        KeyboardKind.Number -> InputType.TYPE_CLASS_NUMBER
        KeyboardKind.Phone -> InputType.TYPE_CLASS_PHONE
        KeyboardKind.Uri -> {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        }

        KeyboardKind.Email -> {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        KeyboardKind.Password -> {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        KeyboardKind.NumberPassword -> InputType.TYPE_CLASS_NUMBER or
                InputType.TYPE_NUMBER_VARIATION_PASSWORD

        KeyboardKind.Decimal -> {
            InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        else -> error("Invalid Keyboard Type")
    }

    // Text fields that are not single line accept multiple lines
    if (!imeOptions.singleLine && inputType.hasFlag(InputType.TYPE_CLASS_TEXT)) {
        // Multi-line is added only here, after the class is chosen, so number and other non-text
        // types stay single line.
        inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // With the default action the enter key inserts a line break.
        if (imeOptions.imeAction == ImeAction.Default) {
            // Without this flag the input method would show the action button instead of letting
            // enter insert a line break.
            this.imeOptions = this.imeOptions or EditorInfo.IME_FLAG_NO_ENTER_ACTION
        }
    }
    // Applying capitalization only when InputType = TYPE_CLASS_TEXT
    if (inputType.hasFlag(InputType.TYPE_CLASS_TEXT)) {
        // The when has no else, so any other capitalization value leaves the input type unchanged.
        when (imeOptions.capitalization) {
            CapitalizationMode.Characters -> inputType = inputType or
                    InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS

            CapitalizationMode.Words -> inputType = inputType or
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS

            CapitalizationMode.Sentences -> inputType = inputType or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
        if (imeOptions.autoCorrect) {
            inputType = inputType or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
        }
    }
    // The input method starts from the field's current selection and text, taken from the editor
    // state.
    initialSelStart = textFieldValue.selection.start
    initialSelEnd = textFieldValue.selection.end
    EditorInfoTextHelper.setInitialText(this, textFieldValue.text)
    // No-fullscreen is ORed last so it survives all earlier changes and applies to every field.
    this.imeOptions = this.imeOptions or EditorInfo.IME_FLAG_NO_FULLSCREEN
}

private fun updateEmojiEditorInfo(info: EditorInfo) {
    if (!e.k()) {
        return
    }
    e.c().x(info)
}
