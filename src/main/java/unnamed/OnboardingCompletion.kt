/*
 * Records that the user went through onboarding, as an analytics event.
 */
package unnamed

class OnboardingCompletion {
    fun record() {
        Analytics.logCustomEvent("onboarding_completed")
    }
}
