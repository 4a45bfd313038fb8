/*
 * Where a deep link or promo code sends the user (DestinationNavigator): a plan page, the plans
 * table, the price list, a coin's page, a giveaway, or nowhere. A link names it by its name.
 */
package unnamed

enum class PlanDestination {
    None,
    BasicPlan,
    ProPlan,
    ProPlusPlan,
    AnnualProPlus,
    AnnualProPlusSwapStaker,
    PremiumPlan,
    PlansTable,
    Ticker,
    CoinDetails,
    Giveaways;

    companion object {
        @JvmStatic
        fun fromName(name: String?): PlanDestination =
            entries.firstOrNull { it.name.equals(name?.trim(), ignoreCase = true) } ?: None
    }
}
