/*
 * Maps numeric codes to news item kinds, with null for unknown codes.
 */
package unnamed

enum class NewsItemType(val value: Int) {
    Text(1),
    Video(2);

    companion object {
        fun fromValue(value: Int): NewsItemType? {
            return entries.find { it.value == value }
        }
    }
}
