/*
 * The screens that show the alert-limit banner (CancelableAlertDialog); each tells where the
 * banner's upgrade and dismiss lead.
 */
package unnamed

enum class AlertScreen {
    PortfolioScreen,
    NewsRedditScreen,
    NewsRssScreen,
    AlertScreen,
    ListScreen
}
