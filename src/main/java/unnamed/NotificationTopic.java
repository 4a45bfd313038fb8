/*
 * The push-message topics the app subscribes to. A topic's name is the start of the full topic:
 * news and promotions add an interval, the region and the plan after it, and most topics end with
 * TopicSuffixProvider's suffix.
 */
package unnamed;

public enum NotificationTopic {
    News("news_"),
    Promotions("promotions_"),
    MarketMovements("market_movements"),
    General("general");

    private final String topic;

    NotificationTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }
}
