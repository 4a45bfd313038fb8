/*
 * Records the plan the user holds as the analytics user properties for subscription level and
 * period, so every later event is seen with the plan it came from.
 */
package unnamed

fun Analytics.record(plan: PlanTier) {
    setUserProperty(UpgradeEvent.UserSubscriptionLevel, plan.analyticsName)
    setUserProperty(UpgradeEvent.UserSubscriptionPeriod, plan.billingCycle.key)
}
