/*
 * The news feed through the news server (NewsApi): a page for a language, search text, coin
 * symbols and sort order, the language the user picked for the feed, and the read counts of
 * items sent back. The answer or the failure comes to the callbacks on the main thread.
 */
package unnamed

import com.google.gson.JsonArray

class NewsRepository(private val api: NewsApi) : AppViewModel() {

    /** The feed's language: the one picked in the news menu, English until then. */
    fun getLanguage(): String = Prefs.getString("newslanguage", "en")

    fun fetchNews(rss: RssRequest, onError: (Throwable) -> Unit, onComplete: (RssResult) -> Unit) =
        request(RequestOptions(showLoading = false, error = { onError(it); true })) {
            onComplete(api.searchNews(rss.language, rss.search, rss.symbols, rss.sort))
        }

    /** Sends how often each item (by id) was read; the server answers the totals. */
    fun updateViewCounts(counts: Map<String, Int>, onComplete: (JsonArray) -> Unit) =
        request(RequestOptions(showLoading = false)) {
            onComplete(api.logImpressions(counts))
        }
}
