/*
 * Analytics events of ads, news feeds, market analysis, plan pages and widget setup.
 * Each value is the event name sent.
 */
package unnamed

enum class AnalyticsEventType(override val value: String) : ValueProvider {
    AnalysisCapGold("analysis_cap_gold"),
    AnalysisCapSP500("analysis_cap_sp500"),
    AnalysisCapTimeScale("analysis_cap_time_scale"),
    AnalysisCoinSymbol("analysis_coin_symbol"),
    AnalysisVolTimeScale("analysis_vol_time_scale"),
    BannerAdClick("banner_ad_click"),
    BannerAdFailedLoad("banner_ad_failed_load"),
    BannerAdImpression("banner_ad_impression"),
    FeedRSSCoinSymbol("feed_rss_coin_symbol"),
    FeedRSSPublisher("feed_rss_publisher"),
    NativeAdClick("native_ad_click"),
    NativeAdImpression("native_ad_impression"),
    ProPlanPageUpGrade("pro_plan_page_upgrade"),
    ProPlanPlusPageUpGrade("pro_plan_plus_page_upgrade"),
    SetupCompact("setup_compact"),
    SetupExtended("setup_extended"),
    SetupGlobal("setup_global"),
    SetupNews("setup_news"),
    SetupPortfolio("setup_portfolio"),
    SetupStandard("setup_standard")
}
