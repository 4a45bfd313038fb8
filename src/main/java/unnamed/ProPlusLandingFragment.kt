/*
 * Full-screen subscription dialog that shows a fixed feature list and a monthly or yearly price
 * chosen by tab, and starts a purchase when the price block is tapped. The trial argument picks
 * the starting layout in onCreateView. After that, the tab listener swaps the pricing, and
 * getSelectedPlan reads the tab at tap time to choose the tier. The binding exists only between
 * onCreateView and onDestroyView. Success handling goes onto the PlanManager instance when this
 * fragment is constructed: with onSubscribe the dialog is dismissed before that callback runs, and
 * without it the main activity is restarted.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblabex.cryptocyrrency.R
import com.google.android.material.tabs.TabLayout

class ProPlusLandingFragment(
    private val trial: SubscriptionPlan,
    private val giveaway: Boolean = false,
    val onSubscribe: (() -> Unit)? = null
) : DialogFragment() {
    private var _binding: ProPlusLandingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!

    /**
     * Resolved when the fragment object is constructed, not on first use.
     */
    private val vm: ProPlusViewModel = KoinUtils.get(ProPlusViewModel::class.java)
    private val planManager = PlanManager.default.apply {
        onSubscribe?.let { onSubscribe ->
            this.onSuccess = {
                dismiss()
                onSubscribe()
            }
        } ?: run {
            this.onSuccess = {
                ChainUiUtils.restartMainActivity(this@ProPlusLandingFragment.activity)
            }
        }
    }

    /**
     * Created on first access, which happens in onCreateView when it is attached to the feature
     * list.
     */
    private val featureAdapter by lazy(::ProPlanState)

    /**
     * Needs an attached context for strings, drawables and theme. All eight rows take a title, a
     * description and an icon; only the research row passes a fourth label.
     */
    private fun buildFeatures(): List<FeatureItem> {
        val rm = resources
        val theme = requireContext().theme
        return listOf(
            FeatureItem(
                getString(R.string.advanced_portfolio_tracker),
                getString(R.string.feature_advanced_portfolio_tracker_premium_desc),
                rm.getDrawable(R.drawable.ic_feature_advanced_portfolio_tracker, theme)
            ),
            FeatureItem(
                getString(R.string.real_time_alerts),
                getString(R.string.feature_real_time_alerts_desc_pro_plus),
                rm.getDrawable(R.drawable.ic_feature_real_time_alerts, theme)
            ),
            FeatureItem(
                getString(R.string.professional_research_and_market_analyses),
                getString(R.string.feature_professional_research_and_market_analyses_desc),
                rm.getDrawable(R.drawable.ic_feature_pro_features, theme),
                getString(R.string.exclusively_in_pro_plus)
            ),
            FeatureItem(
                getString(R.string.advanced_widgets),
                getString(R.string.feature_advanced_widgets_desc),
                rm.getDrawable(R.drawable.ic_feature_advanced_widgets, theme)
            ),
            FeatureItem(
                getString(R.string.advanced_charts),
                getString(R.string.feature_advanced_charts_desc),
                rm.getDrawable(R.drawable.ic_feature_advanced_charts, theme)
            ),
            FeatureItem(
                getString(R.string.exchange_pairs),
                getString(R.string.feature_exchange_pairs_desc),
                rm.getDrawable(R.drawable.ic_feature_exchange_pairs, theme)
            ),
            FeatureItem(
                getString(R.string.currency_convert_pairs),
                getString(R.string.feature_currency_convert_pairs_desc),
                rm.getDrawable(R.drawable.ic_feature_currency_converter_pairs, theme)
            ),
            FeatureItem(
                getString(R.string.ad_free_experience),
                getString(R.string.feature_ad_free_experience_desc),
                rm.getDrawable(R.drawable.ic_feature_ad_free_experience, theme)
            )
        )
    }

    /**
     * Tab 0 maps to the monthly tier and any other tab to the yearly one. The SixMonthsSwapStakers
     * trial overrides the tab: for example, tab 0 with that trial still gives
     * ProPlusYearlySwapStakers, and tab 1 with trial None gives ProPlusYearly.
     */
    private fun getSelectedPlan(): PlanTier {
        val pos = binding.planTabs.tabLayout.selectedTabPosition
        val basePlan = if (pos == 0) PlanTier.ProPlus else PlanTier.ProPlusYearly
        val plan = if (trial == SubscriptionPlan.SixMonthsSwapStakers) {
            PlanTier.ProPlusYearlySwapStakers
        } else basePlan

        Logger.log("Selected Plan: ${plan.value}")
        return plan
    }

    private fun dismissOnClick(it: View) {
        dismiss()
    }

    private fun bindSubscribeClick() {
        binding.priceBlock.root.setOnClickListener(::onSubscribeClick)
    }

    private fun onSubscribeClick(it: View) {
        val activity = requireActivity() as AppCompatActivity
        val selectedPlan = getSelectedPlan()
        val proPlushasMore = BillingUtils.isProPlus() && trial == SubscriptionPlan.OneYearBasePlan
        // A monthly purchase by a current ProPlus user is stopped with a toast, and billing never
        // starts.
        if (selectedPlan == PlanTier.ProPlus && BillingUtils.isProPlus()) {
            val message = getString(R.string.you_are_already_subscribed_to_pro_plus_monthly_plan)
            ToastUtils.show(message)
        } else {
            // Upgrade applies to Pro users and to ProPlus users who opened the dialog with
            // OneYearBasePlan. Everyone else purchases as New.
            val source = if (BillingUtils.isPro() || proPlushasMore) {
                PurchaseSource.Upgrade
            } else {
                PurchaseSource.New
            }
            val request = PurchaseRequest(selectedPlan, source)
            planManager.billingManager.launchPurchase(activity, request)
            // The event is logged right after purchase() is called, independently of the success
            // callback set on planManager.
            val ev = AnalyticsEvent().apply {
                putString(
                    AnalyticsParam.UserPlan,
                    AppPrefs.getPlan().analyticsName
                )
            }
            Analytics.logEvent(AnalyticsEventType.ProPlanPlusPageUpGrade, ev)
        }
    }

    private fun observeGiveaway() {
        // Only in giveaway mode: the current plan is fetched and a toast warns when it is already
        // an annual tier. The purchase UI itself is left as it is.
        if (giveaway) {
            planManager.fetchCurrentPlan {
                if (it == PlanTier.ProPlusYearly || it == PlanTier.ProPlusYearlySwapStakers) {
                    ToastUtils.show("You already have an annual Pro+ subscription")
                }
            }
        }
    }

    private fun observeFreeTrial() {
        // The Premium3Month offer takes priority for Premium users; otherwise ProPlus7Days sets
        // the badge. With neither offer, the badge is hidden.
        vm.getAvailableOffers(PlanTier.ProPlus) {
            if (it.contains(OfferTag.Premium3Month) && BillingUtils.isPremium()) {
                binding.priceBlock.priceBadge.text = DrawableLoader.getString(R.string.monthlyFreeTrialAvailable)
            } else {
                if (it.contains(OfferTag.ProPlus7Days)) {
                    binding.priceBlock.priceBadge.text = DrawableLoader.getString(R.string._7_day_free_trial)
                } else {
                    binding.priceBlock.priceBadge.visibility = View.GONE
                }
            }
        }
    }

    private fun setupTabListener() {
        // Selecting tab 0 restores monthly pricing and re-checks trial offers, and any other tab
        // shows yearly pricing. Reselecting a tab does nothing.
        binding.planTabs.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    applyMonthlyPrice()
                    observeFreeTrial()
                } else {
                    applyYearlyPrice()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Only for users without a yearly Pro+ plan. It swaps in the gift texts and hides the tabs but
     * still selects tab 1, so the hidden tabs point at the yearly option. It is called before
     * setupTabListener, so that selection triggers no listener.
     */
    private fun applySwapStakersLayout() {
        if (!BillingUtils.isProPlusYearly()) {
            binding.giftTitle.text = "🎀\n\n" + getString(R.string.thanks_for_staking_swap)
            binding.giftSubtitle.text = getString(R.string.we_re_giving_you)
            binding.planTabs.tabLayout.visibility = View.GONE
            binding.planTabs.tabLayout.selectTab(binding.planTabs.tabLayout.getTabAt(1))
            binding.planPrice.text = getString(R.string.free_6_months_pro_plan)
            binding.billingNote.text = getString(R.string.subscription_disclaimer) + "\n\n\n\n"
            binding.priceBlock.root.visibility = View.VISIBLE
            binding.priceBlock.priceBadge.text = getString(R.string.free)
            binding.priceBlock.priceText.text = getString(R.string.for_swap_stakers_only)
            if (BillingUtils.isProPlusYearly()) {
                binding.priceBlock.root.visibility = View.GONE
            }
        }
    }

    private fun applyOneYearLayout() {
        if (BillingUtils.isProPlusYearly()) {
            binding.priceBlock.root.visibility = View.GONE
        }
        applyYearlyPrice()
    }

    private fun applyYearlyPrice() {
        // Missing yearly product data gives an empty price string. Selecting tab 1 from inside the
        // tab listener reselects the current tab, which reaches onTabReselected and does nothing.
        val yearly = planManager.findPlanById(PlanTier.ProPlusYearly)?.formattedPrice
        val price = yearly ?: ""
        binding.priceBlock.root.visibility = View.VISIBLE
        binding.planTabs.tabLayout.selectTab(binding.planTabs.tabLayout.getTabAt(1))
        binding.planPrice.text = price
        binding.priceBlock.priceText.text = "$price ${getString(R.string.per_year)}"
        binding.billingNote.text = getString(R.string.billed_annually)
        binding.priceBlock.priceBadge.visibility = View.GONE
        if (BillingUtils.isProPlusYearly()) {
            binding.priceBlock.root.visibility = View.GONE
        }
    }

    /**
     * Unlike applyYearlyPrice, this never sets the price block visible, and it leaves the badge to
     * observeFreeTrial.
     */
    private fun applyMonthlyPrice() {
        val monthly = planManager.findPlanById(PlanTier.ProPlus)

        binding.billingNote.text = getString(R.string.billed_automatically)
        if (BillingUtils.isProPlus()
            || BillingUtils.isProPlusYearly()
        ) {
            binding.priceBlock.root.visibility = View.GONE
        }
        binding.planPrice.text = "${monthly?.formattedPrice ?: ""} ${getString(R.string.per_month)}"
        binding.priceBlock.priceText.text = "${monthly?.formattedPrice ?: ""} ${getString(R.string.per_month_with_slash)}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, for the full-screen
        // no-title theme to apply.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog attaches the returned root itself.
        _binding = ProPlusLandingBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener(::dismissOnClick)
        if (BillingUtils.isAnyProPlus()) {
            binding.freeBadge.visibility = View.VISIBLE
        }

        binding.featureList.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = featureAdapter
        }
        featureAdapter.setItems(buildFeatures())

        // Only these three trial values get an initial layout. Any other value keeps the inflated
        // defaults until a tab is selected.
        when (trial) {
            SubscriptionPlan.None -> {
                observeFreeTrial()
                applyMonthlyPrice()
            }

            SubscriptionPlan.OneYearBasePlan -> {
                applyOneYearLayout()
            }

            SubscriptionPlan.SixMonthsSwapStakers -> {
                applySwapStakersLayout()
            }

            else -> {}
        }
        // Attached after the initial layout, so the selectTab calls made above do not fire it.
        setupTabListener()
        bindSubscribeClick()
        observeGiveaway()
        // Runs last, so it overrides every visibility set above: no kind of Pro+ subscriber ever
        // sees the price block here.
        if (BillingUtils.isAnyProPlus()) {
            binding.priceBlock.root.visibility = View.GONE
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped with the view.
        _binding = null
    }

    companion object {
        fun show(
            manager: FragmentManager,
            trial: SubscriptionPlan = SubscriptionPlan.None,
            giveaway: Boolean = false
        ) {
            // Built without onSubscribe, so a successful purchase started from here always
            // restarts the main activity.
            ProPlusLandingFragment(trial, giveaway).show(manager, "proPlusLandingPage")
        }
    }
}
