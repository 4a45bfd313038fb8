/*
 * Shows a plan comparison table with a monthly/annual tab toggle and Pro and Pro Plus upgrade
 * cards, and starts purchases through BillingManager. onCreateView binds every view, fills the
 * current-plan label and the table, and sets the cards from the current product id. It then wires
 * the table, feature and tab listeners. Switching tabs runs applyPlanTime, which stores the
 * billing period in SubscriptionViewModel, rebuilds the table and lays out the cards again;
 * startProPlusUpgrade later reads that stored period to pick the product. Card prices come from
 * product records read when the fragment object is built, and a plan change reported by
 * BillingManager restarts the main activity.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oblabex.cryptocyrrency.R
import com.google.android.material.tabs.TabLayout
import common.views.table.plans_table.PlansTableView
import org.koin.android.ext.android.get

class PlansFragment : BaseFragment() {
    /**
     * Resolved from Koin when the fragment is constructed. It holds the billing period, the plan
     * and feature lists and the current product id that most methods here branch on.
     */
    private val subscriptionViewModel: SubscriptionViewModel = get()

    private lateinit var titleTextView: TextView
    private lateinit var plansTableView: PlansTableView

    /**
     * Built on first use, which calls requireActivity, so it must not be read before the fragment
     * is attached. The trial observers and the feature click listener both use it.
     */
    private val planTableModel by lazy {
        ComparePlansCardBuilder()
            .setActivity(requireActivity())
    }

    /**
     * Holds both the upgradeToProTv and upgradeToProPlusTv buttons, which updateProCards looks up
     * inside it; upgradeToProPlusLayout is the standalone Pro Plus card.
     */
    private lateinit var upgradeToProProPlusLayout: ViewGroup
    private lateinit var upgradeToProPlusLayout: ViewGroup
    private lateinit var billingPeriodTabs: TabLayout

    private lateinit var trialTextView: TextView
    private lateinit var cardTrialTextView: TextView
    private lateinit var trialInsideTextView: TextView
    private lateinit var monthTrialInsideTextView: TextView
    private lateinit var currentPlanTextView: TextView
    private lateinit var upgradeToProTextView: TextView
    private lateinit var upgradeToProPlusTextView: TextView
    /**
     * The listener is added when the fragment object is created, so each new PlansFragment adds
     * one more listener to the instance returned by getInstance.
     */
    private val billingManager: BillingManager = BillingManager.getInstance().apply {
        addPlanListener {
            ChainUiUtils.restartMainActivity(activity)
        }
    }

    private fun setupFeatureClickListener() {
        // A new CardTypeCallback is made per tap, so the dialog's Pro or Pro Plus card calls back
        // into this fragment's showProDialog or showProPlusDialog.
        plansTableView.featureDescriptionClickListener = PlansTableView.FeatureDescriptionClickListener { planFeature ->
            val callback = CardTypeCallback(this@PlansFragment)
            val context = requireContext()
            val dialogItem = planTableModel.buildPlanCard(planFeature, null,false)

            FeatureDialog(context, dialogItem, callback).show()
        }
    }

    private fun setupPlanClickListener() {
        // Each known plan type logs its own compare-plans event tagged with the user's stored
        // plan, then opens that plan's dialog; a plan of any other type does nothing.
        plansTableView.planClickListener = PlansTableView.PlanClickListener { plan ->
            when (plan) {
                is BasicPlan -> {
                    val prop = AnalyticsEvent()
                    prop.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                    Analytics.logEvent(AnalyticsEventName.ComparePlansBasic, prop)

                    BasicPlanDialog.show(parentFragmentManager)
                }

                is DefaultAppSettings -> {
                    // The DefaultAppSettings entry is handled as the Premium column: it logs
                    // ComparePlansPremium and opens PremiumPlanDialog.
                    val prop = AnalyticsEvent()
                    prop.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                    Analytics.logEvent(AnalyticsEventName.ComparePlansPremium, prop)

                    PremiumPlanDialog.show(parentFragmentManager)
                }

                is ProPlan -> {
                    val prop = AnalyticsEvent()
                    prop.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                    Analytics.logEvent(AnalyticsEventName.ComparePlansPro, prop)
                    showProDialog()
                }

                is ProPlusPlan -> {
                    val prop = AnalyticsEvent()
                    prop.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                    Analytics.logEvent(AnalyticsEventName.ComparePlansProPlus, prop)
                    showProPlusDialog()
                }
            }
        }
    }

    private fun updateUpgradeCards() {
        // ProPlus and the listed tiers go to updateProCards, Pro goes to updateMonthlyLayout, and
        // any other id leaves the cards as they are.
        when (subscriptionViewModel.getCurrentProductId()) {
            PlanTier.ProPlus -> {
                updateProCards()
            }
            PlanTier.Pro -> {
                // Pro subscribers take this path on either tab. For example, with Pro on the
                // Annually tab and upgrades enabled, updateProPlusCard's yearly price is
                // overwritten by the monthly price.
                updateMonthlyLayout()
            }
            PlanTier.ProPlusYearlySwapStakers, PlanTier.ProPlusYearly,
            PlanTier.Basic, PlanTier.Premium, PlanTier.RemoveAds,
            PlanTier.ProYearlyMinus20, PlanTier.ProYearlyMinus25,
            PlanTier.PremiumYearly, PlanTier.PremiumMonthly,
            PlanTier.ProMinus20, PlanTier.ProMinus25, PlanTier.ProMinus50,
            PlanTier.ProYearly -> {
                updateProCards()
            }

            else -> {
            }
        }

        Logger.log(subscriptionViewModel.getCurrentProductId().toString())
    }

    private fun startProPlusUpgrade() {
        showLoading(1L)
        val activity = requireActivity() as AppCompatActivity
        // Upgrade when BillingUtils reports upgrades enabled, otherwise a new purchase.
        val purchaseType = if (BillingUtils.isUpgradeEnabled()) {
            PurchaseSource.Upgrade
        } else {
            PurchaseSource.New
        }

        // Reads the period last stored by applyPlanTime, so Annually buys ProPlusYearly and
        // Monthly buys ProPlus whichever card was tapped.
        val selectedPlan = when (subscriptionViewModel.billingPeriod) {
            BillingPeriod.Annually -> PlanTier.ProPlusYearly
            BillingPeriod.Monthly -> PlanTier.ProPlus
        }
        Logger.log("Selected Plan: ${selectedPlan.value}")
        val purchaseItem = PurchaseRequest(
            productId = selectedPlan,
            purchaseType = purchaseType,
        )

        billingManager.launchPurchase(activity, purchaseItem)

        val prop = AnalyticsEvent()
        prop.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
        Analytics.logEvent(AnalyticsEventName.ComparePlansUpGradeToProPlus, prop)
    }

    private fun startProUpgrade() {
        showLoading(1L)
        val activity = requireActivity() as AppCompatActivity
        // Pro is always bought as PlanTier.Pro with PurchaseSource.New, regardless of the selected
        // tab or isUpgradeEnabled.
        val purchaseItem = PurchaseRequest(
            productId = PlanTier.Pro,
            purchaseType = PurchaseSource.New,
        )

        billingManager.launchPurchase(activity, purchaseItem)

        val prop = AnalyticsEvent()
        prop.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
        Analytics.logEvent(AnalyticsEventName.ComparePlansUpGradeToPro, prop)
    }
    /**
     * Read from Realm once, when the fragment object is created. findFirst yields null when no
     * record matches, and the price texts then use an empty string through orEmpty.
     */
    private val proPlusDetails = AnalyticsTracker
        .getRealm()
        .where(ProductInfo::class.java)
        .equalTo("productId", PlanTier.ProPlus.value)
        .findFirst()

    private val proDetails = AnalyticsTracker
        .getRealm()
        .where(ProductInfo::class.java)
        .equalTo("productId", PlanTier.Pro.value)
        .findFirst()

    /**
     * Comes from PlanManager rather than Realm and is used only by updateProPlusCard for the
     * annual price.
     */
    private val proPlusYearlyDetails =
        PlanManager.default.findPlan(PlanTier.ProPlusYearly)
    private fun onBackClicked(view: View) {
        requireActivity().finish()
    }

    private fun applyPlanTime(selectedPlanTime: BillingPeriod) {
        // Stored in the view model first because startProPlusUpgrade and updateProCards read the
        // period from there.
        subscriptionViewModel.billingPeriod = selectedPlanTime
        plansTableView.selectedPlanTime = selectedPlanTime
        // Cleared before setPlans so the table is drawn again for the new period.
        plansTableView.clear()
        plansTableView.setPlans(subscriptionViewModel.plans, subscriptionViewModel.features)

        when (selectedPlanTime) {
            BillingPeriod.Annually -> {
                titleTextView.text = getString(R.string.compare_table_annually_title)
                // These visibilities can change in updateUpgradeCards below. For example, a
                // ProYearly subscriber on the Annually tab gets upgradeToProProPlusLayout made
                // visible again by updateProCards, so both cards show.
                upgradeToProProPlusLayout.visibility =  View.GONE
                upgradeToProPlusLayout.visibility = View.VISIBLE
                updateProPlusCard()
            }
            BillingPeriod.Monthly -> {
                titleTextView.text = getString(R.string.compare_table_monthly_title)
                updateMonthlyLayout()
                // Trial labels and observers are set up again each time Monthly is applied, but
                // not for Annually.
                observePlanFeatures()
            }
        }

        // Runs after the period-specific layout, so the current product's rules decide the final
        // card visibility and texts.
        updateUpgradeCards()

    }

    private fun observePlanFeatures() {
        // Both labels start with the 7-day trial text; the observer callbacks below then replace
        // it, keep it or hide the label.
        monthTrialInsideTextView.text = getString(R.string._7_day_free_trial)
        cardTrialTextView.text = getString(R.string._7_day_free_trial)

        subscriptionViewModel.observeTrialPlans(PlanTier.Pro) { trialPlans ->
            planTableModel.setProTrialTypes(trialPlans)
            // A Pro7Days offer shows the Pro trial label and zeroes the top margin of the Pro
            // button. Without it the label is hidden and the margin is left as it is.
            if (!trialPlans.contains(OfferTag.Pro7Days)) {
                trialInsideTextView.visibility = View.GONE
            } else {
                val params = upgradeToProTextView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = 0
                trialInsideTextView.visibility = View.VISIBLE
            }
        }

        subscriptionViewModel.observeTrialPlans(PlanTier.ProPlus) { trialPlans ->
            planTableModel.setProPlusTrialTypes(trialPlans)
            // Checked in order: Premium3Month counts only when Pro Plus is enabled, then
            // ProPlus7Days. For example, trial plans with both offers and Pro Plus disabled take
            // the 7-day branch.
            if (trialPlans.contains(OfferTag.Premium3Month) && BillingUtils.isProPlusEnabled()) {

                val params = upgradeToProPlusTextView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = 0

                monthTrialInsideTextView.visibility = View.VISIBLE
                monthTrialInsideTextView.text = getString(R.string.monthlyFreeTrial)
                cardTrialTextView.text = getString(R.string.monthlyFreeTrial)
            } else if (trialPlans.contains(OfferTag.ProPlus7Days)) {
                val params = upgradeToProPlusTextView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin =
                    0

                monthTrialInsideTextView.visibility = View.VISIBLE
                monthTrialInsideTextView.text = getString(R.string._7_day_free_trial)
                cardTrialTextView.text = getString(R.string._7_day_free_trial)
            } else {
                // cardTrialTextView is hidden here, and the other branches only change its text,
                // never its visibility.
                monthTrialInsideTextView.visibility = View.GONE
                cardTrialTextView.visibility = View.GONE

                val params =
                    (upgradeToProPlusLayout.findViewById<TextView>(R.id.cardDescTv).layoutParams) as ViewGroup.MarginLayoutParams

            }
        }
    }

    private fun setupTabListener() {
        // Only onTabSelected acts, so tapping the tab that is already selected does not apply the
        // period again.
        billingPeriodTabs.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab position 0 is Monthly; any other position is Annually.
                val planTime = if (tab.position == 0) {
                    BillingPeriod.Monthly
                } else {
                    BillingPeriod.Annually
                }

                applyPlanTime(planTime)
            }

        })
    }

    /**
     * Must run before any method that reads the lateinit view fields; onCreateView calls it right
     * after inflation.
     */
    private fun bindViews(rootView: View) {
        currentPlanTextView = rootView.findViewById(R.id.currentPlanTv)
        titleTextView = rootView.findViewById(R.id.tvTitle)
        plansTableView = rootView.findViewById(R.id.plansTableView)
        upgradeToProTextView = rootView.findViewById(R.id.upgradeToProTv)
        upgradeToProPlusTextView = rootView.findViewById(R.id.upgradeToProPlusTv)
        trialTextView = rootView.findViewById(R.id.trialTv)
        cardTrialTextView = rootView.findViewById(R.id.cardTrialTv)
        trialInsideTextView = rootView.findViewById(R.id.trialInsideConstTv)
        monthTrialInsideTextView = rootView.findViewById(R.id.monthTrialInsideConstTv)
        upgradeToProProPlusLayout = rootView.findViewById(R.id.upgradeToProProPlusLayout)
        upgradeToProPlusLayout = rootView.findViewById(R.id.upgradeToProPlusLayout)
        billingPeriodTabs = rootView.findViewById(R.id.tabToggleAnnualMonthly)
        // A lowercased localized monthly or annually word in parentheses, or nothing for any other
        // cycle.
        val billingCycle = when (subscriptionViewModel.getCurrentProductId().billingCycle) {
            BillingCycle.Monthly -> " (${getString(R.string.monthly).lowercase()})"
            BillingCycle.Yearly -> " (${getString(R.string.annually).lowercase()})"
            else -> ""
        }
        // Appends a space, the product's analyticsName and the suffix to the text already in the
        // layout, so it relies on a freshly inflated view.
        currentPlanTextView.text =
            currentPlanTextView.text.toString() + " " + subscriptionViewModel.getCurrentProductId().analyticsName + billingCycle

        observePlanFeatures()

        plansTableView.setPlans(subscriptionViewModel.plans, subscriptionViewModel.features)
    }

    // =============================================================================================
//                                 Pro Launcher
// =============================================================================================

    private fun onProUpgradeClicked(view: View) {
        startProUpgrade()
    }

    private fun onProPlusUpgradeClicked(view: View) {
        startProPlusUpgrade()
    }

    private fun updateProCards() {
        // Visible by default. It is hidden for ProPlusYearly or ProPlusYearlySwapStakers, and for
        // ProPlus while Monthly is stored.
        upgradeToProProPlusLayout.visibility = View.VISIBLE
        if (subscriptionViewModel.getCurrentProductId() != PlanTier.ProPlusYearly
            && subscriptionViewModel.getCurrentProductId() != PlanTier.ProPlusYearlySwapStakers) {
            if (subscriptionViewModel.getCurrentProductId() == PlanTier.ProPlus) {
                if (subscriptionViewModel.billingPeriod == BillingPeriod.Monthly) {
                    upgradeToProProPlusLayout.visibility = View.GONE
                }
            }
        } else {
            upgradeToProProPlusLayout.visibility = View.GONE
        }

        // Both buttons are looked up inside upgradeToProProPlusLayout, and their listeners are set
        // again on every call.
        upgradeToProProPlusLayout.findViewById<TextView>(R.id.upgradeToProTv)
            .setOnClickListener(::onProUpgradeClicked)

        upgradeToProProPlusLayout.findViewById<TextView>(R.id.upgradeToProPlusTv).apply {
            // Sets the Pro text through the field bound in bindViews. Both texts read title, line
            // break, price, space and per-month label; a missing Realm record leaves only a space
            // where the price would be.
            upgradeToProTextView.text = getString(R.string.upgrade_to_pro) + " \n " + proDetails?.formattedPrice.orEmpty() + " " + getString(R.string.per_month_with_slash)

            text = getString(R.string.upgrade_to_pro_plus) + " \n " + proPlusDetails?.formattedPrice.orEmpty() + " " + getString(R.string.per_month_with_slash)

            setOnClickListener(::onProPlusUpgradeClicked)
        }
    }

    private fun updateMonthlyLayout() {
        // With upgrades enabled, the standalone Pro Plus card takes the place of
        // upgradeToProProPlusLayout unless the product is a yearly Pro Plus. Otherwise the layout
        // shows and the standalone card is hidden.
        if (BillingUtils.isUpgradeEnabled()) {
            upgradeToProProPlusLayout.visibility = View.GONE
        if (subscriptionViewModel.getCurrentProductId() != PlanTier.ProPlusYearly
            && subscriptionViewModel.getCurrentProductId() != PlanTier.ProPlusYearlySwapStakers) {
            upgradeToProPlusLayout.visibility = View.VISIBLE
            } else {
                upgradeToProPlusLayout.visibility = View.GONE
            }
            updateProPlusCardMonthly()
        } else {
            upgradeToProProPlusLayout.visibility = View.VISIBLE

            upgradeToProPlusLayout.visibility = View.GONE
        }
    }

    private fun updateProPlusCardMonthly() {
        // Fills the standalone card with the monthly Pro Plus price from Realm; tapping anywhere
        // on the card starts the Pro Plus purchase.
        upgradeToProPlusLayout.findViewById<TextView>(R.id.cardTitleTv).text =
            getString(R.string.upgrade_to_pro_plus)
        upgradeToProPlusLayout.findViewById<TextView>(R.id.cardDescTv).text =
            proPlusDetails?.formattedPrice.orEmpty() + " " + getString(R.string.per_month_with_slash)
        if (subscriptionViewModel.getCurrentProductId() != PlanTier.ProPlusYearly
            && subscriptionViewModel.getCurrentProductId() != PlanTier.ProPlusYearlySwapStakers) {
            upgradeToProPlusLayout.visibility = View.VISIBLE
        } else {
            upgradeToProPlusLayout.visibility = View.GONE
        }
        // The purchase reads the stored billing period, so this card buys ProPlus only while
        // Monthly is stored.
        upgradeToProPlusLayout.setOnClickListener(::onProPlusMonthlyCardClicked)
    }

    private fun onProPlusMonthlyCardClicked(view: View) {
        startProPlusUpgrade()
    }

    private fun updateProPlusCard() {
        upgradeToProPlusLayout.findViewById<TextView>(R.id.cardTitleTv).text =
            getString(R.string.upgrade_to_pro_plus)
        // Annual counterpart of updateProPlusCardMonthly, using proPlusYearlyDetails and the
        // per-year label.
        upgradeToProPlusLayout.findViewById<TextView>(R.id.cardDescTv).text =
            proPlusYearlyDetails?.formattedPrice.orEmpty() + " " + getString(R.string.per_year)

        if (subscriptionViewModel.getCurrentProductId() != PlanTier.ProPlusYearly
            && subscriptionViewModel.getCurrentProductId() != PlanTier.ProPlusYearlySwapStakers) {
            upgradeToProPlusLayout.visibility = View.VISIBLE
    } else {
            upgradeToProPlusLayout.visibility = View.GONE
        }

        upgradeToProPlusLayout.setOnClickListener(::onProPlusCardClicked)
        // The trial label inside the card is hidden whenever the annual price is shown.
        upgradeToProPlusLayout.findViewById<TextView>(R.id.cardTrialTv).visibility =
            View.GONE
    }

    private fun onProPlusCardClicked(view: View) {
        startProPlusUpgrade()
    }

    /**
     * Public because CardTypeCallback calls it from the feature dialog; the ProPlan table click
     * uses it too.
     */
    fun showProDialog() {
        ProLandingPageFragment.show(parentFragmentManager)
    }

    fun showProPlusDialog() {
        ProPlusLandingFragment.show(parentFragmentManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        setScreenName(ScreenName.CoinDetails)
        val rootView = inflater.inflate(R.layout.fragment_plans_table, container, false)
        rootView.findViewById<ImageView>(R.id.action_back).setOnClickListener(::onBackClicked)
        // Views are bound before updateUpgradeCards and the listener setup because all of them
        // read the lateinit fields.
        bindViews(rootView)

        updateUpgradeCards()
        // Actions
        setupPlanClickListener()
        setupFeatureClickListener()
        setupTabListener()
        return rootView
    }
}
