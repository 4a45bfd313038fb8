/*
 * Analytics events of upgrade banners, plan comparison and connection limits.
 * Each value is the event name sent.
 */
package unnamed

/**
 * The values are written out, not made from the constant names: ComparePlansUpGradeToPro sends
 * "compare_plans_upgrade_to_pro", with no underscore inside "upgrade". ProPlanPageUpGrade sends
 * "pro_plan_page_upgrade", the same name as AnalyticsEventType.ProPlanPageUpGrade, so either
 * constant logs the same event.
 */
enum class AnalyticsEventName(override val value: String) : ValueProvider {
    AddConnectionExchangeLimit("add_connection_exchange_limit"),
    AddConnectionExchangeOK("add_connection_exchange_ok"),
    AlertListUpgradeBanner("alert_list_upgrade_banner"),
    ApiLimit("api_limit"),
    ComparePlansBasic("compare_plans_basic"),
    ComparePlansPremium("compare_plans_premium"),
    ComparePlansPro("compare_plans_pro"),
    ComparePlansProPlus("compare_plans_pro_plus"),
    ComparePlansUpGradeToPro("compare_plans_upgrade_to_pro"),
    ComparePlansUpGradeToProPlus("compare_plans_upgrade_to_pro_plus"),
    MainListUpgradeBanner("main_list_upgrade_banner"),
    NewsFeedUpgradeBanner("news_feed_upgrade_banner"),
    PortfolioUpgradeBanner("portfolio_upgrade_banner"),
    ProPlanPageUpGrade("pro_plan_page_upgrade")
}
