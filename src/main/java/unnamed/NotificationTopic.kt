/*
 * The push topics the app subscribes the device to (FirebaseMessaging). News and Promotions are
 * prefixes that the callers complete with the news frequency, the region, the plan and the
 * topic suffix; MarketMovements and General are whole topics.
 */
package unnamed

enum class NotificationTopic(val topic: String) {
    News("news_"),
    Promotions("promotions_"),
    MarketMovements("market_movements"),
    General("general")
}
