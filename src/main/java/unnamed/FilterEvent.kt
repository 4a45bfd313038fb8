/*
 * Analytics events of the news feeds: filters, languages, sources, browser and video.
 * Each value is the event name sent.
 */
package unnamed

/**
 * Each string is its constant's name in lower snake case, with RSS written as rss, as in
 * FeedRSSFilter giving "feed_rss_filter". The value is read through ValueProvider.
 */
enum class FilterEvent(override val value: String) : ValueProvider {
    CloseVideo("close_video"),
    CoinFeedLanguage("coin_feed_language"),
    CoinTabFeedSource("coin_tab_feed_source"),
    ExpandCoinFeed("expand_coin_feed"),
    FeedRSS("feed_rss"),
    FeedRSSContainer("feed_rss_container"),
    FeedRSSFilter("feed_rss_filter"),
    FeedRSSWebViewOpenInBrowser("feed_rss_web_view_open_in_browser"),
    FeedRSSWebViewShare("feed_rss_web_view_share"),
    FilterCoinDeleteFeedRSS("filter_coin_delete_feed_rss"),
    FilterCoinSymbolAddFeedRSS("filter_coin_symbol_add_feed_rss"),
    FilterCoinSymbolFeedRSS("filter_coin_symbol_feed_rss"),
    FilterHottestFeedRSS("filter_hottest_feed_rss"),
    FilterLatestFeedRSS("filter_latest_feed_rss"),
    FilterSearchBarFeedRSS("filter_search_bar_feed_rss"),
    LanguageFeedRSS("language_feed_rss"),
    OpenFeedInBrowser("open_feed_in_browser"),
    OpenVideo("open_video"),
    RedditFeed("reddit_feed")
}
