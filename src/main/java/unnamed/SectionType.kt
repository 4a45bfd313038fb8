package unnamed

/**
 * Core sealed hierarchy representing different types of sections.
 *
 * @property type Hierarchy classification of the section type
 *
 * ## Hierarchy Structure:
 * 1. **[GroupSection]** - Sections of the group kind
 * 2. **[StandardSection]** - Sections without parameters
 * 3. **[LimitedSection]** - Section with an item limit
 * 4. **[TitledSection]** - Section with a title
 */
sealed class SectionType(
    val type: SectionKind
) {

    /* Level 1 - Group Sections */
    /**
     * Abstract Base class for sections of kind [SectionKind.Group].
     */
    sealed class GroupSection : SectionType(SectionKind.Group)

    /* Level 1 - Standard Sections */
    /**
     * Abstract Base class for sections of kind [SectionKind.Standard].
     */
    sealed class StandardSection : SectionType(SectionKind.Standard)

    /**
     * Base class for sections that can be limited.
     *
     * It is provided with [LimitedSection] restrictions:
     * 1. Only display {limit:Int} number of items
     */
    sealed class LimitedSection(open val limit: Int = DEFAULT_LIMIT) : SectionType(SectionKind.Limit)

    /**
     * Base class for sections that can have titles.
     */
    sealed class TitledSection(open val title: Int = 0) : SectionType(SectionKind.Title)

    /* Level 2 - Group Implementations */
    object Holdings : GroupSection()
    /**
     * Parameterless sections are singleton objects, so comparison is by identity and all share
     * kind Group.
     */
    object Pools : GroupSection()
    object Markets : GroupSection()

    /* Level 2 - Standard Implementations */
    object Bridges : StandardSection()
    /**
     * Standard sections carry no parameters; each is a single instance with kind Standard.
     */
    object Staking : StandardSection()
    object Swaps : StandardSection()
    object Rewards : StandardSection()
    object Portfolio : StandardSection()
    object Notes : StandardSection()
    object Charts : StandardSection()
    object Prices : StandardSection()
    object Balances : StandardSection()
    object Promotions : StandardSection()
    object Watchlist : StandardSection()
    object News : StandardSection()
    object PriceAlerts : StandardSection()
    object NewsFeed : StandardSection()
    object ApiAccess : StandardSection()
    object ChartSettings : StandardSection()
    object PriceHistory : StandardSection()
    object PortfolioTracking : StandardSection()
    object WalletAlerts : StandardSection()
    object AdFree : StandardSection()
    object TokenInsights : StandardSection()
    object RealTimeAlerts : StandardSection()
    object PumpAlerts : StandardSection()
    object AdvancedCharts : StandardSection()
    object AdvancedWidgets : StandardSection()
    object ExchangePairs : StandardSection()
    object ProfessionalResearch : StandardSection()

    /* Level 2 - LimitedSection Implementations */
    /**
     * @param limit Maximum number of exchange connections to display
     */
    data class ExchangeConnections(override val limit: Int = DEFAULT_LIMIT) : LimitedSection()

    /**
     * @param limit Maximum number of wallet connections to display
     */
    data class WalletConnections(override val limit: Int = DEFAULT_LIMIT) : LimitedSection()

    /**
     * @param limit Maximum number of alerts to display
     */
    data class Alerts(override val limit: Int = DEFAULT_LIMIT) : LimitedSection()

    /**
     * @param limit Maximum number of token metrics to display
     */
    data class TokenMetrics(override val limit: Int) : LimitedSection()

    /**
     * @param limit Maximum number of market metrics to display
     */
    data class MarketMetrics(override val limit: Int) : LimitedSection()

    /**
     * @param limit Maximum number of currency converter pairs to display
     */
    data class CurrencyConverterPairs(override val limit: Int = DEFAULT_LIMIT) : LimitedSection()

    /* Level 2 - TitledSection Implementations */
    /**
     * @param title Title of the section
     */
    data class ExclusivePartnerOffers(override val title: Int) : TitledSection()

    /**
     * @param title Title of the section
     */
    data class TransactionHistory(override val title: Int) : TitledSection()

    /**
     * Limited subclasses use this in their own constructor defaults. TokenMetrics and
     * MarketMetrics declare no default, so a limit must always be passed for them. The base
     * class's limit is overridden by each subclass property, so the base default is only a
     * fallback.
     */
    companion object {
        /** Default item display limit for sections without explicit limit */
        const val DEFAULT_LIMIT = 0
    }
}
