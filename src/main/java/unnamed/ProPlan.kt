/*
 * The Pro plan's definition: the paid limits DefaultAppSettings sets (unlimited wallets and
 * exchange connections, 100 alerts, 13 converter coins), no ads, and the Pro features of the
 * plans table (token insights, real-time, wallet and pump alerts, advanced charts and widgets,
 * exchange pairs, partner offers, full transaction history). Setting it up applies the paid
 * plan's preferences.
 */
package unnamed

import com.oblabex.cryptocyrrency.R

class ProPlan : PlanLimitProvider {
    override fun getPlanLimits(): List<SectionType> {
        return listOf(
            SectionType.TokenInsights,
            SectionType.PortfolioTracking,
            SectionType.WalletConnections(Int.MAX_VALUE),
            SectionType.ExchangeConnections(Int.MAX_VALUE),
            SectionType.PriceAlerts,
            SectionType.RealTimeAlerts,
            SectionType.WalletAlerts,
            SectionType.PumpAlerts,
            SectionType.Alerts(100),
            SectionType.AdvancedCharts,
            SectionType.AdvancedWidgets,
            SectionType.ExchangePairs,
            SectionType.NewsFeed,
            SectionType.Watchlist,
            SectionType.CurrencyConverterPairs(13),
            SectionType.ExclusivePartnerOffers(R.string.pro_partner_offers_limit),
            SectionType.TransactionHistory(R.string.premium_transaction_history_limit),
            SectionType.AdFree
        )
    }

    override fun applyDefaultPreferences() = DefaultAppSettings().applyDefaultPreferences()
}
