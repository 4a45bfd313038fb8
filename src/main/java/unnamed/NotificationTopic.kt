/*
 * The push topics the app subscribes to. A topic's full name is its prefix here plus what the
 * subscriber adds (a news interval and region, a region and plan), then TopicSuffixProvider's
 * suffix.
 */
package unnamed

enum class NotificationTopic(val topic: String) {
    News("news_"),
    Promotions("promotions_"),
    MarketMovements("market_movements"),
    General("general")
}
