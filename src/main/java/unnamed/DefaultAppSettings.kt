/*
 * Supplies this plan's section limits and applies a fixed set of default preferences when asked,
 * through the PlanLimitProvider contract.
 */
package unnamed

import com.oblabex.cryptocyrrency.R

class DefaultAppSettings : PlanLimitProvider {
    override fun getPlanLimits(): List<SectionType> {
        // Returns a new list on each call; the two connection entries pass Int.MAX_VALUE, the
        // largest Int, while two other entries pass string resource ids instead of plain numbers.
        return listOf(
                SectionType.MarketMetrics(2),
                SectionType.TokenMetrics(1),
                SectionType.WalletConnections(Int.MAX_VALUE),
                SectionType.ExchangeConnections(Int.MAX_VALUE),
                SectionType.TransactionHistory(R.string.premium_transaction_history_limit),
                SectionType.PriceAlerts,
                SectionType.NewsFeed,
                SectionType.ApiAccess,
                SectionType.Alerts(100),
                SectionType.ChartSettings,
                SectionType.PriceHistory,
                SectionType.PortfolioTracking,
                SectionType.CurrencyConverterPairs(13),
                SectionType.ExclusivePartnerOffers(R.string.pro_partner_offers_limit),
                SectionType.AdFree,
                SectionType.Watchlist
        )
    }

    override fun applyDefaultPreferences() {
        setPref("sparklineTimescale", 5)
        setPref("favoriteExchangePairs", true)
        // favoriteExchangePairs is written twice, once through setPref and once directly on the
        // AppPrefs singleton.
        AppPrefs.getInstance().setFavoriteExchangePairs(true)
        setPref("promoNotif", false)

        removePref("proDowngradeCounter")

        useDeferredDeepLinks(DeepLinkType.TradeView, true)
    }
}
