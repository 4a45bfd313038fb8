/*
 * The billing periods the plans screen offers for subscriptions.
 */
package unnamed

enum class BillingPeriod {
    Monthly,
    Annually
}
