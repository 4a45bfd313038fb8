/*
 * Analytics events of the portfolio screens: connections, charts and portfolio management.
 * Each value is the event name sent.
 */
package unnamed

/**
 * Each event's name is held in value, which overrides ValueProvider's, so any constant can go
 * wherever a ValueProvider is taken, and the name sent comes only from its string, not from the
 * constant's own name. Renaming a constant therefore keeps its event name, while editing a string
 * sends a different name from then on. PriceContainer sends "price_container", the same name as
 * AnalyticsScreenEvent.PriceContainer, so either constant logs the same event.
 */
enum class AnalyticsEvent2(override val value: String) : ValueProvider {
    AddConnection("add_connection"),
    AddConnectionExchange("add_connection_exchange"),
    AddConnectionManualInput("add_connection_manual_input"),
    AddConnectionManualInputOK("add_connection_manual_input_ok"),
    AddConnectionWallet("add_connection_wallet"),
    AddConnectionWalletLimit("add_connection_wallet_limit"),
    AddConnectionWalletOK("add_connection_wallet_ok"),
    Chart("chart"),
    ChartSwitcher("chart_switcher"),
    ChartTimeScale("chart_time_scale"),
    CoinContainer("coin_container"),
    CoinContainerConnection("coin_container_connection"),
    CreateNewPortfolio("create_new_portfolio"),
    CreateNewPortfolioOK("create_new_portfolio_ok"),
    ManageAdd("manage_add"),
    ManageAddingExchange("manage_adding_exchange"),
    ManageAddingWallet("manage_adding_wallet"),
    ManageDeleteExchange("manage_delete_exchange"),
    ManageDeletePortfolio("manage_delete_portfolio"),
    ManageDeleteWallet("manage_delete_wallet"),
    ManageEdit("manage_edit"),
    ManageExchange("manage_exchange"),
    ManageOptions("manage_options"),
    ManageWalletAddress("manage_wallet_address"),
    PriceContainer("price_container"),
    PriceVisibility("price_visibility")
}
