/*
 * The free plan's definition: the sections it offers and its limits (five alerts, one wallet,
 * one exchange connection, the converter's five default coins). It sets no preferences of its
 * own. PlanLimits reads the free limits from it; the plans table shows it as the Basic column.
 */
package unnamed

class BasicPlan : PlanLimitProvider {
    override fun getPlanLimits(): List<SectionType> {
        return listOf(
            SectionType.PortfolioTracking,
            SectionType.WalletConnections(1),
            SectionType.ExchangeConnections(1),
            SectionType.PriceAlerts,
            SectionType.Alerts(5),
            SectionType.NewsFeed,
            SectionType.Watchlist,
            SectionType.CurrencyConverterPairs(5)
        )
    }

    override fun applyDefaultPreferences() {
    }
}
