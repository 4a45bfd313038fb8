/*
 * Analytics events of the About dialog's links and the share action.
 * Each value is the event name sent.
 */
package unnamed

enum class ActionEvent(override val value: String) : ValueProvider {
    AboutClose("about_close"),
    AboutContactUs("about_contact_us"),
    AboutFAQLink("about_faq_link"),
    AboutMassariLink("about_massari_link"),
    AboutPrivacyPolicyLink("about_privacy_policy_link"),
    AboutShare("about_share"),
    AboutTCATwitterLink("about_tca_twitter_link"),
    AboutTermsOfServiceLink("about_terms_of_service_link"),
    ActionShareApp("action_share_app")
}
