/*
 * What a news feed page is asked for: its language, a search text, the sort order and a comma
 * list of coin symbols (empty for all).
 */
package unnamed

data class RssRequest(
    val language: String,
    val search: String,
    val sort: String,
    val symbols: String,
)
