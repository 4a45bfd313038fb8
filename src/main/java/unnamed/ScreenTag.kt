/*
 * The settings sub-screens that SettingItemFragment shows; key is the fragment's tag and its
 * back-stack name.
 */
package unnamed

enum class ScreenTag(val key: String) {
    NewsNotifications("newsNotifications")
}
