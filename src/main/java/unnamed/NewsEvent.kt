/*
 * Analytics events of reading a news article.
 * Each value is the event name sent.
 */
package unnamed

enum class NewsEvent(override val value: String) : ValueProvider {
    TranslateNews("translate_news")
}
