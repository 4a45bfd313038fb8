/*
 * How a purchase is started: a new plan, an upgrade that replaces the current subscription, or
 * the yearly Pro+ offer for SwapStakers that a promo code or deep link opens.
 */
package unnamed

enum class PurchaseSource {
    New,
    Upgrade,
    AnnualProPlusSwapStaker
}
