/*
 * The app's screens as analytics reports them. FirebaseScreenView is the event a screen view is
 * sent under; the others are the names sent with it.
 */
package unnamed

enum class ScreenName(override val value: String) : ValueProvider {
    FirebaseScreenView("screen_view"),
    TickerList("screen_ticker_list"),
    CoinDetails("screen_coin_details"),
    DetailedTabAlert("screen_detailed_tab_alert"),
    AlertList("screen_alert_list"),
    Alert("screen_alert"),
    Portfolio("screen_portfolio"),
    PortfoliosOverview("screen_portfolios_overview"),
    PortfolioSetting("screen_portfolio_setting"),
    News("screen_news"),
    Convertor("screen_convertor"),
    MarketAnalysis("screen_market_analysis"),
    OnBoarding("screen_onboarding"),
    WebView("screen_webview")
}
