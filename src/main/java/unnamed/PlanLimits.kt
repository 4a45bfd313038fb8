/*
 * The limits the stored plan sets. Any plan removes ads. A paid plan (BillingUtils.isSubscribed)
 * lifts the limits to the ones DefaultAppSettings lists; the free plan (Basic, or Remove Ads
 * alone) keeps the free limits BasicPlan lists: five alerts, one wallet, one exchange connection
 * and the converter's five default coins.
 */
package unnamed

object PlanLimits {

    private val freeLimits: List<SectionType> = BasicPlan().getPlanLimits()

    @JvmStatic
    fun isUnlimited(): Boolean = BillingUtils.isSubscribed()

    @JvmStatic
    fun isAdFree(): Boolean = AppPrefs.getPlan() != PlanTier.Basic

    @JvmStatic
    fun getAlertLimit(): Int = limit<SectionType.Alerts>()

    @JvmStatic
    fun getMaxWallets(): Int = limit<SectionType.WalletConnections>()

    @JvmStatic
    fun getMaxConnections(): Int = limit<SectionType.ExchangeConnections>()

    @JvmStatic
    fun getMaxCoins(): Int = limit<SectionType.CurrencyConverterPairs>()

    private inline fun <reified T : SectionType.LimitedSection> limit(): Int {
        val limits = if (isUnlimited()) DefaultAppSettings().getPlanLimits() else freeLimits
        return limits.filterIsInstance<T>().first().limit
    }
}
