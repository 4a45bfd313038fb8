/*
 * Analytics events of the coin detail screen: its tabs, charts and exchange pairs, and of the list rows that open it.
 * Each value is the event name sent.
 */
package unnamed

enum class AnalyticsScreenEvent(override val value: String) : ValueProvider {
    AdvancedChart("advanced_chart"),
    CandleStickChart("candle_stick_chart"),
    CoinChart("coin_chart"),
    Favourite("favourite"),
    ListCoinLogo("list_coin_logo"),
    ListCoinName("list_coin_name"),
    ListCoinPrice("list_coin_price"),
    ListExchangePair("list_exchange_pair"),
    ListSparkline("list_sparkline"),
    OpenAdvancedChart("open_advanced_chart"),
    PriceContainer("price_container"),
    TabAlert("tab_alert"),
    TabExchange("tab_exchange"),
    TabExchangePair("tab_exchange_pair"),
    TabExchangePairAlert("tab_exchange_pair_alert"),
    TabExchangePairFavourite("tab_exchange_pair_favourite"),
    TabExchangePairLongPress("tab_exchange_pair_long_press"),
    TabExchangePairOpenWebsite("tab_exchange_pair_open_website"),
    TabExchangePairUnFavourite("tab_exchange_pair_un_favourite"),
    TabExchangeSort("tab_exchange_sort"),
    TabExchangeSortChange("tab_exchange_sort_change"),
    TabExchangeSortPrice("tab_exchange_sort_price"),
    TabExchangeSortVolume("tab_exchange_sort_volume"),
    TabFeed("tab_feed"),
    TabInfo("tab_info")
}
