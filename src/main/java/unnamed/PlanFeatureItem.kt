/*
 * One feature row of the plans comparison table: the section it stands for (tapping the row
 * opens that section's feature dialog) and its title. valueFor tells what a plan offers of it:
 * null when the plan doesn't have it, a tick for a feature, the limit (or "Unlimited") for a
 * limited one, the plan's own wording for a titled one. rows lists the table's rows in order;
 * summary lists what a plan offers of them, one line each, for the plan dialogs.
 */
package unnamed

import androidx.annotation.StringRes
import com.oblabex.cryptocyrrency.R

data class PlanFeatureItem(val section: SectionType, @StringRes val title: Int) {

    fun valueFor(plan: PlanLimitProvider): String? {
        val offered = plan.getPlanLimits().firstOrNull { it::class == section::class } ?: return null
        return when (offered) {
            is SectionType.LimitedSection ->
                if (offered.limit == Int.MAX_VALUE) DrawableLoader.getString(R.string.unlimited) else offered.limit.toString()
            is SectionType.TitledSection -> DrawableLoader.getString(offered.title)
            else -> "\u2713"
        }
    }

    companion object {
        val rows: List<PlanFeatureItem> = listOf(
            PlanFeatureItem(SectionType.PortfolioTracking, R.string.portfolio_tracker),
            PlanFeatureItem(SectionType.TokenInsights, R.string.token_insights),
            PlanFeatureItem(SectionType.RealTimeAlerts, R.string.real_time_alerts),
            PlanFeatureItem(SectionType.WalletAlerts, R.string.portfolio_wallet_notification_txt_for_basic),
            PlanFeatureItem(SectionType.PumpAlerts, R.string.pump_alerts),
            PlanFeatureItem(SectionType.AdvancedCharts, R.string.advanced_charts),
            PlanFeatureItem(SectionType.AdvancedWidgets, R.string.advanced_widgets),
            PlanFeatureItem(SectionType.ExchangePairs, R.string.exchange_pairs),
            PlanFeatureItem(SectionType.CurrencyConverterPairs(), R.string.currency_convert_pairs),
            PlanFeatureItem(SectionType.ExclusivePartnerOffers(0), R.string.exclusive_partner_offers),
            PlanFeatureItem(SectionType.TransactionHistory(0), R.string.transaction_history),
            PlanFeatureItem(SectionType.ProfessionalResearch, R.string.professional_research),
            PlanFeatureItem(SectionType.AdFree, R.string.ad_free_experience)
        )

        fun summary(plan: PlanLimitProvider): String = rows.mapNotNull { row ->
            row.valueFor(plan)?.let { "\u2022 ${DrawableLoader.getString(row.title)}: $it" }
        }.joinToString("\n")
    }
}
