/*
 * Counts how many bytes the UTF-8 encoding of a char range would take, without encoding it. It
 * walks the UTF-16 units and adds 1, 2, 3 or 4 bytes per code point, after first checking that 0
 * <= beginIndex <= endIndex <= length.
 */
package unnamed

internal fun String.utf8Size(beginIndex: Int = 0, endIndex: Int = length): Long {
    require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
    require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    var result = 0L
    var i = beginIndex
    while (i < endIndex) {
        val c = get(i).code

        when {
            c < 0x80 -> {
                result++
                i++
            }

            c < 0x800 -> {
                result += 2
                i++
            }

            // A non-surrogate char from 0x800 upward takes three bytes; for example, 0x20AC counts
            // as 3.
            c < 0xd800 || c > 0xdfff -> {
                result += 3
                i++
            }

            else -> {
                // A high surrogate at the end of the range is paired with 0, so it falls into the
                // malformed case below.
                val low = if (i + 1 < endIndex) get(i + 1).code else 0
                // A lone low surrogate, or a high surrogate with no valid low partner, counts as a
                // single byte and advances one char.
                if (c > 0xdbff || low !in 0xdc00..0xdfff) {
                    result++
                    i++
                    continue
                }
                // A valid pair such as 0xD83D 0xDE00 counts as four bytes and consumes both chars.
                result += 4
                i += 2
            }
        }
    }
    return result
}
