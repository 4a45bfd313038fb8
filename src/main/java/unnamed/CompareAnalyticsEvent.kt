/*
 * Analytics events of the compare-plans cards.
 * Each value is the event name sent.
 */
package unnamed

enum class CompareAnalyticsEvent(override val value: String) : ValueProvider {
    ComparePlansFeatureTitle("compare_plans_feature_title")
}
