/*
 * Finds the bounds of the line around a text index by scanning forward and backward for '\n';
 * lineRange pairs the two offsets as a TextRange.
 */
package unnamed

import androidx.compose.ui.text.TextRange

fun CharSequence.findLineEnd(startIndex: Int): Int {
    for (i in startIndex + 1..<this.length) {
        if (this[i] == '\n') {
            return i
        }
    }
    return this.length
}

fun CharSequence.findLineStart(startIndex: Int): Int {
    for (i in startIndex - 1 downTo 1) {
        if (this[i - 1] == '\n') {
            return i
        }
    }
    return 0
}

fun CharSequence.lineRange(index: Int): TextRange {
    return TextRange(findLineStart(index), findLineEnd(index))
}
