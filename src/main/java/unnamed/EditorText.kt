/*
 * Converts a TextFieldValue into an ExtractedText that reports the whole text as a full,
 * non-partial update.
 */
package unnamed

import android.view.inputmethod.ExtractedText

internal fun TextFieldValue.toExtractedText(): ExtractedText {
    return ExtractedText().also {
        it.text = text
        it.startOffset = 0
        it.partialEndOffset = text.length
        it.partialStartOffset = -1 // -1 means no partial update.
        // Using min and max keeps the start at or before the end, even for a reversed selection.
        it.selectionStart = selection.min
        it.selectionEnd = selection.max
        it.flags = if (!text.contains('\n')) ExtractedText.FLAG_SINGLE_LINE else 0
    }
}
