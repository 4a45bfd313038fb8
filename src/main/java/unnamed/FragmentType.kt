/*
 * The fragments an activity shows by type; the name is the fragment's tag, so showFragment and
 * findFragment of BaseActivity meet on it.
 */
package unnamed

enum class FragmentType {
    DetailedChart,
    PortfolioSettings,
    PortfoliosOverview,
    Giveaway,
    TradeView
}
