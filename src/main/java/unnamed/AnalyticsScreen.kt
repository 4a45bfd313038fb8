/*
 * Analytics events of the coin list screen: its filters, favourites and long presses.
 * Each value is the event name sent.
 */
package unnamed

enum class AnalyticsScreen(override val value: String) : ValueProvider {
    AddExchange("add_exchange"),
    CoinAlert("coin_alert"),
    CoinLongPress("coin_long_press"),
    CurrencyList("currency_list"),
    FavouriteCoin("favourite_coin"),
    FavouritesList("favourites_list"),
    FilterCheckBox("filter_check_box"),
    FilterDropDown("filter_drop_down"),
    FilterSearchbar("filter_searchbar"),
    FilterSetting("filter_setting"),
    InfoBar("info_bar"),
    ListFilter("list_filter"),
    UnFavouriteCoin("un_favourite_coin")
}
