/*
 * Builds the content of one feature card for a plan-comparison dialog. Given a SectionType,
 * buildPlanCard logs an analytics event for that feature and returns a
 * FeatureDialog.FeatureDialogItem holding its title, plan label, tier ticks, upgrade flags and
 * description rows. All text and images come from the activity handed in by setActivity, so a
 * caller constructs the builder, calls setActivity (which returns the builder for chaining), and
 * only then calls buildPlanCard. Two sources write the single flag that decides whether the 7-day
 * Pro trial is offered: a billing observer registered at construction, and setProTrialTypes, and
 * the next card sees whichever wrote last. Only some branches pass the trial text, that flag,
 * wallet items or an image, and the rest leave those parameters at the constructor's defaults.
 */
package unnamed

import androidx.core.content.res.ResourcesCompat
import android.graphics.drawable.Drawable
import androidx.fragment.app.FragmentActivity
import com.oblabex.cryptocyrrency.R

/**
 * Caches no cards. Each buildPlanCard call reads the strings, the stored plan, the premium state
 * and the trial flag again, so a card shows the state at the moment it is built, and later changes
 * do not reach a card that already exists.
 */
class ComparePlansCardBuilder {

    /**
     * Declared before the init block, so Kotlin assigns false first and only then runs
     * observeTrials. A callback that fires during registration therefore keeps its value instead
     * of being reset by this initializer.
     */
    private var hasFreeTrial = false

    // Tracks whether the 7-day Pro trial is among the trials currently offered
    private fun observeTrials() {
        // Registered once per builder instance, from init. Each time this callback runs it
        // replaces the flag, including any value set meanwhile through setProTrialTypes.
        BillingManager.getInstance().observe(PlanTier.Pro) {
            // Only Pro7Days is checked. For example, a report containing Pro7Days sets the flag to
            // true, a later report without it sets it back to false, and a report with other Pro
            // offers but not Pro7Days also gives false.
            hasFreeTrial = it.contains(OfferTag.Pro7Days)
        }
    }

    /**
     * Must be assigned through setActivity before buildPlanCard runs, because reading a lateinit
     * property before assignment throws UninitializedPropertyAccessException. The trial text is
     * read from it before any branch is chosen, so even an unmatched section type fails there
     * first.
     */
    private lateinit var activity: FragmentActivity

    init {
        // Runs during construction, before setActivity can have been called, so the observer it
        // registers touches only hasFreeTrial and never the activity.
        observeTrials()
    }

    /**
     * Compares planFeature against each handled section type in order, and the first match logs
     * one ComparePlansFeatureTitle event and assigns the card. isProUpgrade feeds both the border
     * flag and the trial flag. walletItems is read only by the real-time, wallet and pump alert
     * branches; it may be null and is forwarded exactly as received.
     */
    fun buildPlanCard(
        planFeature: SectionType,
        walletItems: List<FeatureDialog.Item>?,
        isProUpgrade: Boolean
    ): FeatureDialog.FeatureDialogItem {

        // Stays null unless a branch below matches, and the non-null assertion at the return turns
        // that case into a NullPointerException.
        var selectedFeature: FeatureDialog.FeatureDialogItem? = null

        // Fetched once up front because five branches pass it as freeTrialText; the other branches
        // ignore it.
        val sevenDayTrialText = activity.getString(R.string.day_7_free_trial)

        // Branches use == for some section types and is for others. is matches any instance of
        // that subtype, while == goes through the type's equality.
        if (planFeature == SectionType.TokenInsights) {
            // Every branch logs these same three parameters. FeatureName and TriggerType come from
            // one string resource, and UserPlan is the stored plan's analyticsName read at build
            // time, so building the same card twice logs two events.
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.token_insights))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.token_insights))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.token_insights)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            // Both flags copy isProUpgrade. true sets the border flag and the trial flag passed
            // sixth, false clears both, and no branch sets them differently from each other.
            val isBorderShow = isProUpgrade
            val freeTrialExpand = isProUpgrade
            val title1 = activity.getString(R.string.market)
            val desc1 = activity.getString(R.string.feature_market_desc)
            val title2 = activity.getString(R.string.token)
            val desc2 = activity.getString(R.string.feature_token_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1),
                FeatureDialog.FeatureDialogDescItem(title2, desc2)
            )
            // The first seven arguments are positional, so their order (title, plan text, Pro
            // tick, Pro+ tick, border, trial flag, rows) must match the FeatureDialogItem
            // constructor. The two tick booleans share a type, so swapping them would still
            // compile.
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialExpand,
                listItems
            )


        } else if (planFeature == SectionType.PortfolioTracking) {
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.portfolio_tracker))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.portfolio_tracker))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.portfolio_tracker)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialExpand = isProUpgrade
            val title1 = activity.getString(R.string.wallet_connections)
            // The premium and standard wording are chosen by BillingUtils.isPremium() at build
            // time. The exchange row repeats the same check, so both rows follow the same premium
            // state.
            val desc1 = if (BillingUtils.isPremium()) activity.getString(R.string.feature_wallet_connection_premium_desc) else activity.getString(R.string.feature_wallet_connection_desc)
            val title2 = activity.getString(R.string.exchange_connections)
            val desc2 = if (BillingUtils.isPremium()) activity.getString(R.string.feature_exchange_connections_premium_desc) else activity.getString(R.string.feature_exchange_connections_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1),
                FeatureDialog.FeatureDialogDescItem(title2, desc2)
            )
            // No trial text, trial flag, wallet items or image are passed here, so those
            // parameters take the constructor's defaults.
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialExpand,
                listItems
            )


        } else if (planFeature == SectionType.RealTimeAlerts) {
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.real_time_alerts))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.real_time_alerts))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.real_time_alerts)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            // Named freeTrialSelected here, but it holds the same isProUpgrade value and fills the
            // same positional slot as freeTrialExpand in the first two branches.
            val freeTrialSelected = isProUpgrade
            val title1 = activity.getString(R.string.wallet_feature_dialog_title)
            val desc1 = activity.getString(R.string.wallet_feature_dialog_des)
            val title2 = activity.getString(R.string.volume_change)
            val desc2 = activity.getString(R.string.feature_volume_change_desc)
            val title3 = activity.getString(R.string.market_cap_change)
            val desc3 = activity.getString(R.string.feature_market_cap_change_desc)
            val title4 = activity.getString(R.string.pump_alerts)
            val desc4 = activity.getString(R.string.feature_pump_alerts_change_desc)
            // May be null. It is forwarded as walletListItems exactly as received, null included.
            val walletAlert = walletItems

            // The only branch with four rows, held in this order: wallet, volume change, market
            // cap change, pump alerts.
            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1),
                FeatureDialog.FeatureDialogDescItem(title2, desc2),
                FeatureDialog.FeatureDialogDescItem(title3, desc3),
                FeatureDialog.FeatureDialogDescItem(title4, desc4)
            )
            // One of five branches that also set freeTrialText and isFreeTrialAvailable. The
            // Boolean is passed by value, so a card built while hasFreeTrial is true keeps true
            // even if the flag flips later.
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems,
                walletListItems = walletAlert,
                freeTrialText = sevenDayTrialText,
                isFreeTrialAvailable = hasFreeTrial
            )


        } else if (planFeature == SectionType.AdvancedCharts) {
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.advanced_charts))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.advanced_charts))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            // ResourcesCompat.getDrawable returns a nullable Drawable, so image and listImage stay
            // nullable. The light drawable is always loaded first and is replaced only in night
            // mode.
            var imageValue: Drawable? = ResourcesCompat.getDrawable(activity.resources, R.drawable.advanced_chart, activity.theme)
            // For example, when ThemeMode.fromActivity reports Night the dark chart drawable is
            // used, and for any other result the light one loaded above is kept.
            if (ThemeMode.fromActivity(activity) == ThemeMode.Night) {
                imageValue = ResourcesCompat.getDrawable(activity.resources, R.drawable.dark_advanced_chart, activity.theme)
            }

            val title = activity.getString(R.string.advanced_charts)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.feature_advanced_charts_dialog_desc)
            val image = imageValue

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            // The only branch that passes listImage. It also carries the trial text and the trial
            // flag.
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems,
                listImage = image,
                freeTrialText = sevenDayTrialText,
                isFreeTrialAvailable = hasFreeTrial
            )


        } else if (planFeature == SectionType.AdvancedWidgets) {
            // A single-row card built from positional arguments only. It does not pass
            // hasFreeTrial, so the trial flag has no effect on this card.
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.advanced_widgets))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.advanced_widgets))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.advanced_widgets)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.feature_advanced_widgets_dialog_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems
            )


        } else if (planFeature == SectionType.ExchangePairs) {
            // Carries the trial text and trial flag like the alert branches, but passes no wallet
            // items.
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.exchange_pairs))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.exchange_pairs))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.exchange_pairs)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.feature_exchange_pairs_dialog_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems,
                freeTrialText = sevenDayTrialText,
                isFreeTrialAvailable = hasFreeTrial
            )


        } else if (planFeature is SectionType.CurrencyConverterPairs) {
            // Matched with is, so any instance of CurrencyConverterPairs takes this branch,
            // whatever its fields hold.
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.currency_convert_pairs))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.currency_convert_pairs))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.currency_convert_pairs)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.feature_currency_convert_pairs_dialog_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            // Positional arguments only, so trial, wallet and image parameters keep their defaults
            // here, as in the partner-offers, ad-free and transaction-history branches.
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems
            )


        } else if (planFeature is SectionType.ExclusivePartnerOffers) {
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.exclusive_partner_offers))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.exclusive_partner_offers))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.exclusive_partner_offers)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.feature_exclusive_partner_offers_dialog_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems
            )


        } else if (planFeature == SectionType.AdFree) {
            // Matched with ==, unlike the is checks on the branches just before and after it.
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.ad_free_experience))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.ad_free_experience))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.ad_free_experience)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.feature_ad_free_experience_dialog_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems
            )


        } else if (planFeature is SectionType.TransactionHistory) {
            // Matched with is. It builds a single-row card with the same flags as the other
            // positional-only branches.
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.transaction_history))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.transaction_history))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.transaction_history)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.feature_transaction_history_dialog_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems
            )


        } else if (planFeature == SectionType.ProfessionalResearch) {
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.professional_research))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.professional_research))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.professional_research)
            // The only branch whose plan text names Pro+ alone and whose Pro tick is false. Every
            // other branch ticks both tiers.
            val planText = activity.getString(R.string.exclusively_pro_plus_feature)
            val isProPlusSelected = true
            val isProSelected = false
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.feature_professional_research_dialog_desc)

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems
            )


        } else if (planFeature is SectionType.WalletAlerts) {
            // Matched with is. This card forwards walletItems and the trial arguments, like the
            // real-time and pump alert branches.
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.portfolio_wallet_notification_txt_for_basic))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.portfolio_wallet_notification_txt_for_basic))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            // The title comes from the same resource as the FeatureName and TriggerType
            // logged just above.
            val title = activity.getString(R.string.portfolio_wallet_notification_txt_for_basic)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.wallet_alert_title)
            // Forwarded as received, so a null or empty list from the caller reaches the card
            // unchanged.
            val walletAlert = walletItems

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems,
                walletListItems = walletAlert,
                freeTrialText = sevenDayTrialText,
                isFreeTrialAvailable = hasFreeTrial
            )


        } else if (planFeature is SectionType.PumpAlerts) {
            // Like WalletAlerts, this branch passes walletItems, the trial text and the trial flag
            // on a single-row card.
            val featureNameValues = AnalyticsEvent()
            featureNameValues.putString(AnalyticsParam.FeatureName, activity.getString(R.string.pump_alerts))
            featureNameValues.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
            featureNameValues.putString(AnalyticsParam.TriggerType, activity.getString(R.string.pump_alerts))
            Analytics.logEvent(CompareAnalyticsEvent.ComparePlansFeatureTitle, featureNameValues)

            val title = activity.getString(R.string.pump_alerts)
            val planText = activity.getString(R.string.pro_and_pro_plus_feature)
            val isProSelected = true
            val isProPlusSelected = true
            val isBorderShow = isProUpgrade
            val freeTrialSelected = isProUpgrade
            val title1 = ""
            val desc1 = activity.getString(R.string.pump_alerts_feature_description)
            val walletAlert = walletItems

            val listItems = listOf(
                FeatureDialog.FeatureDialogDescItem(title1, desc1)
            )
            selectedFeature = FeatureDialog.FeatureDialogItem(
                title,
                planText,
                isProSelected,
                isProPlusSelected,
                isBorderShow,
                freeTrialSelected,
                listItems,
                walletListItems = walletAlert,
                freeTrialText = sevenDayTrialText,
                isFreeTrialAvailable = hasFreeTrial
            )
        }

        // When planFeature matches none of the branches, selectedFeature is still null, no
        // analytics event has been logged, and !! throws NullPointerException. Callers must pass
        // one of the handled section types.
        return selectedFeature!!
    }

    /**
     * Returns this so setup chains, e.g.
     * ComparePlansCardBuilder().setActivity(activity).buildPlanCard(SectionType.AdFree, null,
     * false).
     */
    fun setActivity(activity: FragmentActivity): ComparePlansCardBuilder {
        // Keeps a reference to the activity for as long as the builder lives. Calling setActivity
        // again replaces it, and later cards use the new activity's strings, resources and theme.
        this.activity = activity
        return this
    }

    /**
     * The Pro trials the plans screen was told of: like the builder's own observation, they
     * decide whether the cards offer the 7-day Pro trial.
     */
    fun setProTrialTypes(trials: List<OfferTag>) {
        // Overwrites whatever the billing observer last wrote, and a later observer callback
        // overwrites this in turn. For example, if the observer reported Pro7Days (true) and this
        // is called with an empty list, the flag becomes false until the observer runs again.
        hasFreeTrial = trials.contains(OfferTag.Pro7Days)
    }

    // The Pro+ trials the plans screen was told of.
    fun setProPlusTrialTypes(trials: List<OfferTag>) {
        proPlusTrials = trials
    }

    /**
     * Starts as an empty list, so it is never null before setProPlusTrialTypes is first called.
     */
    private var proPlusTrials: List<OfferTag> = emptyList()
}
