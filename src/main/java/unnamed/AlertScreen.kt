/*
 * The screens that show the closable upgrade banner (CancelableAlertDialog): the portfolio, the
 * two news feeds, the alert list and the coin list. Each screen keeps its own "shown" flag in
 * AppPrefs, and the banner logs its upgrade event under the screen it stands on.
 */
package unnamed

enum class AlertScreen {
    PortfolioScreen,
    NewsRedditScreen,
    NewsRssScreen,
    AlertScreen,
    ListScreen
}
