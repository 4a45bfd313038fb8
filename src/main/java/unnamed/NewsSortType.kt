/*
 * The order of a news feed page as the news server takes it (the "sort" query): newest first, or
 * most read first. The value is also what the news screens and widgets store as their sorting.
 */
package unnamed

enum class NewsSortType(val value: String) {
    Latest("latest"),
    Top("top")
}
