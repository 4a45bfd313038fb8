/*
 * Lists the analytics parameter keys as enum constants, each holding the exact string sent with an
 * event. Callers pass a constant and read value, so each key is spelled the same way wherever it
 * is used.
 */
package unnamed

/**
 * value is the literal key, and in places it differs from the constant name: BannerLoadTime maps
 * to load_time and ShortInterstitialsParam to variant.
 */
enum class AnalyticsParam(val value: String) {
    FirebaseScreenName("screen_name"),
    FirebaseScreenClass("screen_class"),
    Url("url"),
    Code("code"),
    AlertToggle("alert_toggle"),
    ExchangeName("exchange_name"),
    ExchangePair("exchange_pair"),
    CoinSlug("coin_slug"),
    CoinSymbol("coin_symbol"),
    ConnectionType("connection_type"),
    TimeScale("timescale"),
    FilterName("filter_name"),
    SourceName("source_name"),
    Language("language"),
    Share("share"),
    Currency("currency"),
    SparkLine("sparkline"),
    SparkLineTimeScale("sparkline_timescale"),
    Toggle("toggle"),
    Theme("theme"),
    HomeScreen("homescreen"),
    Advertiser("advertiser"),
    BannerLoadTime("load_time"),
    AdID("ad_id"),
    Publisher("publisher"),
    ABVibrationName("AB_variation_name"),
    Tab("tab"),
    AdvancedChartType("advanced_chart_type"),
    TradingView("trading_view"),
    Advanced("advanced"),
    PortfolioChartType("portfolio_chart_type"),
    PieChart("pie_chart"),
    LineChart("line_chart"),
    /**
     * These two keys end in roman numerals, area_chart_i and area_chart_ii, not digits.
     */
    AreaChart1("area_chart_i"),
    AreaChart2("area_chart_ii"),
    ShortInterstitialsParam("variant"),
    MadeHour("made_hour"),
    MadeDay("made_day"),
    MadeMonth("made_month"),
    LeftHour("left_hour"),
    LeftDay("left_day"),
    LeftMonth("left_month"),
    VideoPlayBackTime("video_playback_time"),
    UserPlan("user_plan"),
    FeedsType("feeds_type"),
    Rss("rss"),
    Reddit("reddit"),
    FeatureName("feature_name"),
    TriggerType("trigger_type"),
    TagName("tag_name"),
    NotificationType("notification_type");
}
