/*
 * Enumerates the subscription plans a user can hold, with None meaning no plan.
 */
package unnamed

enum class SubscriptionPlan {
    None,
    OneYearBasePlan,
    SixMonthsSwapStakers;
}
