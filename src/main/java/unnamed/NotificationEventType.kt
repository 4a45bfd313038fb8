/*
 * Analytics events of push notifications. Each value is the event name sent.
 */
package unnamed

enum class NotificationEventType(override val value: String) : ValueProvider {
    ImpressionPush("impression_push")
}
