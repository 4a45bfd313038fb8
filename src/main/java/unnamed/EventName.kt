/*
 * Analytics events of the main menu, the drawer header and the About dialog's plan lines.
 * Each value is the event name sent.
 */
package unnamed

enum class EventName(override val value: String) : ValueProvider {
    AboutCurrentPlan("about_current_plan"),
    AboutUpGrade("about_upgrade"),
    MainMenuLogoLink("main_menu_logo_link"),
    MainMenuMainList("main_menu_main_list"),
    MainMenuUpGradeToPro("main_menu_upgrade_to_pro"),
    MenuAbout("menu_about"),
    MenuAlertList("menu_alert_list"),
    MenuBenefitsList("menu_benefits_list"),
    MenuConvertor("menu_convertor"),
    MenuMarketAnalysis("menu_market_analysis"),
    MenuNewsFeed("menu_news_feed"),
    MenuOpenProPopUp("menu_open_pro_pop_up"),
    MenuPortfolio("menu_portfolio"),
    MenuProResearch("menu_pro_research"),
    MenuSetting("menu_setting"),
    MenuUnizenWidget("menu_unizen_widget")
}
