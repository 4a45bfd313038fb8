/*
 * Shows a full-screen dialog for the Pro plan. It lists feature rows and shows the stored Pro
 * product's monthly price. The upgrade section is hidden for users already on Pro or a ProPlus
 * tier, and the trial label changes once offer tags arrive. Tapping upgrade logs an analytics
 * event and starts a purchase through the shared PlanManager. The success callback for that
 * purchase is installed when the fragment is constructed and either runs onSubscribe or restarts
 * the main activity.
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

class ProLandingPageFragment(val onSubscribe: (() -> Unit)? = null) : DialogFragment() {

    /**
     * Backing field for binding; it is set in onCreateView and cleared in onDestroyView, so
     * binding's non-null assertion throws outside that window.
     */
    private var _binding: ProLandingBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * Looked up once when the fragment is constructed, as the first stored ProductInfo whose
     * productId matches the Pro tier; it may be null, so the price lines read it with safe calls.
     */
    private val product: ProductInfo? =
        AnalyticsTracker.getRealm().where(ProductInfo::class.java).equalTo("productId", PlanTier.Pro.value)
            .findFirst()

    companion object {
        // Opens the dialog under the tag proLandingPage with no onSubscribe, so a successful
        // purchase always takes the restart path.
        fun show(manager: FragmentManager) {
            ProLandingPageFragment().show(manager, "proLandingPage")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the untitled full-screen style to
        // take effect.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ProLandingBinding.inflate(inflater, container, false)

        // Method references receive the clicked View, which both handlers ignore.
        binding.closeButton.setOnClickListener(this::onCloseClicked)

        // The badge is made visible only for the Pro tier; for other plans it keeps the visibility
        // set in the layout.
        if(AppPrefs.getPlan() == PlanTier.Pro) {
            binding.currentPlanBadge.visibility = View.VISIBLE
        }

        val recyclerView = binding.featureList
        recyclerView.layoutManager =
            LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(true)
        // The adapter is the ProPlanState read through planValueHolder, which is built from
        // ProPlanInitializer.
        recyclerView.adapter = planValue

        // Feature rows are rebuilt on every view creation, so the portfolio subtitle reflects the
        // subscription state at that moment.
        planValue.setItems(buildFeatures())

        // The four paid tiers listed all hide the upgrade section; any other plan leaves it as the
        // layout defines.
        when(AppPrefs.getPlan()) {
            PlanTier.ProPlusYearlySwapStakers -> {
                binding.upgradeSection.visibility = View.GONE
            }

            PlanTier.ProPlus -> {
                binding.upgradeSection.visibility = View.GONE
            }

            PlanTier.ProPlusYearly -> {
                binding.upgradeSection.visibility = View.GONE
            }

            PlanTier.Pro -> {
                binding.upgradeSection.visibility = View.GONE
            }

            else -> {}
        }

        // The same formatted price appears twice: once with the per-month suffix and once framed
        // by the price and per-month-with-slash labels on the upgrade button.
        binding.monthlyPrice.text = "${product?.formattedPrice.orEmpty()} ${getString(R.string.per_month)}"
        binding.upgradeButton.priceText.text = "${getString(R.string.price)} ${product?.formattedPrice.orEmpty()} ${getString(R.string.per_month_with_slash)}"
        binding.upgradeButton.root.setOnClickListener(this::onUpgradeClicked)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field after super releases the view hierarchy; binding throws from here
        // until the next onCreateView.
        _binding = null
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onUpgradeClicked(view: View) {
        openProPlanUpgrade()
    }

    /**
     * Asks PlanManager for the Pro tier's offer tags. If Pro7Days is among them, the trial label
     * shows the seven-day text. Otherwise the label is hidden and the price text gets a start
     * margin of 20 pixels.
     */
    private fun observeTrials() {
        PlanManager.default.fetchOfferTags(PlanTier.Pro) { trials ->
            if (trials.contains(OfferTag.Pro7Days)) {
                binding.upgradeButton.trialText.text = getString(R.string._7_day_free_trial)
            } else {
                binding.upgradeButton.trialText.visibility = View.GONE
                binding.upgradeButton.priceText.let {
                    // The cast requires the price text's parent to give it margin-capable layout
                    // params.
                    val marginParams = it.layoutParams as ViewGroup.MarginLayoutParams
                    marginParams.marginStart = 20
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started only once the view exists, because the callback writes into binding.
        observeTrials()
    }

    private fun openProPlanUpgrade() {
        // Records the user's current plan by its analytics name before the purchase begins.
        val defaultParams = AnalyticsEvent()
        defaultParams.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
        Analytics.logEvent(AnalyticsEventType.ProPlanPageUpGrade, defaultParams)

        // Requests the Pro tier as a new purchase.
        val request = PurchaseRequest(PlanTier.Pro, PurchaseSource.New)

        // The billing manager needs an AppCompatActivity; the cast throws if requireActivity()
        // returns any other kind of object.
        planManager.billingManager
            .launchPurchase(requireActivity() as AppCompatActivity, request)
    }

    /**
     * ProPlanInitializer is the zero-argument factory that lazy uses to build the list
     * adapter's state.
     */
    private val planValueHolder: kotlin.Lazy<ProPlanState> = lazy(ProPlanInitializer)

    private val planValue: ProPlanState
        get() = planValueHolder.value

    /**
     * Initialized together with the fragment, so the success callback is registered on the shared
     * PlanManager before any purchase flow can start.
     */
    private val planManager = PlanManager.default.also { manager ->
        manager.onSuccess = setOnSuccess@{
            // When onSubscribe is given, dismiss() runs, then onSubscribe, and the labeled return
            // skips the restart; otherwise restartMainActivity is called with activity.
            if (onSubscribe != null) {
                dismiss()
                onSubscribe.invoke()
                return@setOnSuccess
            }

            ChainUiUtils.restartMainActivity(activity)
        }
    }

    /**
     * Singleton function object whose arity of 0 matches Function0; each invoke builds a new
     * ProPlanState.
     */
    private object ProPlanInitializer : kotlin.jvm.internal.Lambda<ProPlanState>(0), Function0<ProPlanState> {
        override fun invoke() = ProPlanState()
    }

    /**
     * Builds the seven feature rows; only the portfolio row's subtitle depends on whether
     * BillingUtils reports a subscription.
     */
    private fun buildFeatures(): List<FeatureItem> {
        // Every icon is loaded with requireContext().theme, so theme attributes in the drawables
        // resolve against that theme.
        val advancedPortfolio = FeatureItem(
            title = getString(R.string.advanced_portfolio_tracker),
            subTitle = if (BillingUtils.isSubscribed()) {
                // Subscribers see the premium description of the portfolio tracker, and everyone
                // else sees the standard one.
                getString(R.string.feature_advanced_portfolio_tracker_premium_desc)
            } else {
                getString(R.string.feature_advanced_portfolio_tracker_desc)
            },
            icon = resources.getDrawable(
                R.drawable.ic_feature_advanced_portfolio_tracker,
                requireContext().theme
            )
        )

        val realTimeAlerts = FeatureItem(
            title = getString(R.string.real_time_alerts),
            subTitle = getString(R.string.feature_real_time_alerts_desc),
            icon = resources.getDrawable(R.drawable.ic_feature_real_time_alerts, requireContext().theme)
        )

        val advancedWidgets = FeatureItem(
            title = getString(R.string.advanced_widgets),
            subTitle = getString(R.string.feature_advanced_widgets_desc),
            icon = resources.getDrawable(
                R.drawable.ic_feature_advanced_widgets,
                requireContext().theme
            )
        )

        val advancedCharts = FeatureItem(
            title = getString(R.string.advanced_charts),
            subTitle = getString(R.string.feature_advanced_charts_desc),
            icon = resources.getDrawable(
                R.drawable.ic_feature_advanced_charts,
                requireContext().theme
            )
        )

        val exchangePairs = FeatureItem(
            title = getString(R.string.exchange_pairs),
            subTitle = getString(R.string.feature_exchange_pairs_desc),
            icon = resources.getDrawable(R.drawable.ic_feature_exchange_pairs, requireContext().theme)
        )

        val currencyConverterPairs = FeatureItem(
            title = getString(R.string.currency_convert_pairs),
            subTitle = getString(R.string.feature_currency_convert_pairs_desc),
            icon = resources.getDrawable(
                R.drawable.ic_feature_currency_converter_pairs,
                requireContext().theme
            )
        )

        val adFreeExperience = FeatureItem(
            title = getString(R.string.ad_free_experience),
            subTitle = getString(R.string.feature_ad_free_experience_desc),
            icon = resources.getDrawable(
                R.drawable.ic_feature_ad_free_experience,
                requireContext().theme
            )
        )

        // The order of this list is the order in which the rows appear on screen.
        return listOf(
            advancedPortfolio,
            realTimeAlerts,
            advancedWidgets,
            advancedCharts,
            exchangePairs,
            currencyConverterPairs,
            adFreeExperience
        )
    }
}
