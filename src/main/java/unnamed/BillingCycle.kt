/*
 * Billing cycle options, each with its own lowercase string key.
 */
package unnamed

enum class BillingCycle(val key:String) {
    None("none"),
    Yearly("yearly"),
    Monthly("monthly"),
    Lifetime("lifetime")
}
