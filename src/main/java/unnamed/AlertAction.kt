/*
 * Lists alert-related actions as enum constants, each giving a fixed string through the
 * ValueProvider value property. Code can pass a constant wherever a ValueProvider is expected, and
 * renaming a constant leaves its string unchanged.
 */
package unnamed

internal enum class AlertAction(
    override val value: String
) : ValueProvider {
    AlertListDelete("alert_list_delete"),
    AlertListDeleteAlert("alert_list_delete_alert"),
    AlertListAdd("alert_list_add"),
    AlertListToggle("alert_list_toggle"),
    AlertListContainer("alert_list_container"),
    AlertListCurrentPrice("alert_list_current_price"),
    AlertListCoinSymbol("alert_list_coin_symbol"),
    ToggleRepeating("alert_toggle_repeating"),
    OK("alert_ok"),
    TogglePanicMode("alert_toggle_panic_mode"),
    ToggleTextToSpeech("alert_toggle_text_to_speech"),
    /**
     * This string and the two below do not share the alert_ prefix that the entries above use.
     */
    TabAddAlert("coin_tab_alert_add_alert"),
    MarketMovementNotificationShown("market_move_notif_shown"),
    MarketMovementNotificationOpened("market_move_notif_opened")
}
