/*
 * Screen events for analytics that go out without a screen object: onScreenDestroyed reports that
 * the user left a screen for good (its fragment was destroyed), as the "screen_destroyed" event.
 */
@file:JvmName("AnalyticsKt")

package unnamed

fun onScreenDestroyed() = Analytics.logCustomEvent("screen_destroyed")
