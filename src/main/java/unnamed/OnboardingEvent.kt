/*
 * Analytics events of the onboarding pages.
 * Each value is the event name sent.
 */
package unnamed

enum class OnboardingEvent(override val value: String) : ValueProvider {
    ScreenWidgetGetStarted("screen_widget_get_started"),
    TermsContinue("terms_continue")
}
