/*
 * Shows a scrolling Compose landing screen that promotes the Pro Plus tier and starts its
 * purchase. onCreateView hosts renderScreen, which stacks the titles, a logo, an image slider, a
 * details button and an inflated XML upgrade card over a background image. The card's copy starts
 * from the cached Pro Plus product price and is then rewritten once the view model reports which
 * Pro Plus offers exist. Tapping the card turns planType into a PurchaseRequest for the shared
 * flowController. When that purchase succeeds, the main activity is restarted.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.layoutId
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import org.koin.java.KoinJavaComponent

class ProPlusLandingFragment2 : BaseFragment() {

    /**
     * Selects which Pro Plus plan the card buys. It can only be set inside this class, and it
     * starts as None, which maps to the monthly PlanTier.ProPlus with no offer tag.
     */
    var planType = SubscriptionPlan.None
        private set
    /**
     * Resolved from Koin when the fragment is constructed, not lazily, so the binding must already
     * be registered by then.
     */
    private val proPlusViewModel: ProPlusViewModel = KoinJavaComponent.get(ProPlusViewModel::class.java)
    /**
     * The first Realm ProductInfo row whose productId equals the Pro Plus SKU, read once at
     * construction. findFirst returns null when no row matches, so every price use goes through a
     * safe call.
     */
    val proPlusProduct = AnalyticsTracker.getRealm()
        .where(ProductInfo::class.java)
        .equalTo("productId", PlanTier.ProPlus.value)
        .findFirst()

    /**
     * One controller per fragment instance. Every card tap reuses it, and on success it calls
     * ChainUiUtils.restartMainActivity with the fragment's current activity.
     */
    private val flowController: PlanManager = PlanManager.default
        .apply {
            onSuccess = {
                ChainUiUtils.restartMainActivity(activity)
            }
        }



    /**
     * Logs the AboutCurrentPlan event with the stored user plan before launching FlowActivity. The
     * extra "type" is set to 8, which FlowActivity reads to decide what to show.
     */
    private fun openPlanDetails() {
        val event = AnalyticsEvent()
        event.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
        Analytics.logEvent(EventName.AboutCurrentPlan, event)

        val intent = Intent(requireContext(), FlowActivity::class.java)
        intent.putExtra("type", 8)
        startActivity(intent)
    }


    /**
     * The view must be the inflated upgrade_to_pro_plus_card_layout, because the three TextViews
     * are looked up by id from it.
     */
    private fun bindUpgradeCard(view: View) {
        val trialTv = view.findViewById<TextView>(R.id.cardTrialTv)
        val cardDescTv = view.findViewById<TextView>(R.id.cardDescTv)

        val titleTv = view.findViewById<TextView>(R.id.cardTitleTv)

        // Apply base text immediately
        titleTv.text = getString(R.string.upgrade_to_pro_plus_now)
        // Written before the offers are known, so the card never appears empty while the
        // asynchronous lookup runs.
        cardDescTv.text = getString(R.string.then_only) + " " + proPlusProduct?.formattedPrice.orEmpty() + " " + getString(R.string.per_month_with_slash)

        // Override the copy depending on the offers available for Pro Plus
        proPlusViewModel.getAvailableOffers(PlanTier.ProPlus) { proPlusIt ->
            UiThreadUtils.runOnMain {
                // Branches are checked in order, and the first match wins. For example, offers
                // holding both Premium3Month and ProPlus7Days for a user who is not premium skip
                // the first branch and show the 7-day trial text.
                when {
                    // The Premium3Month offer only counts when BillingUtils.isPremium() is true.
                    // Otherwise evaluation falls through to the 7-day check.
                    proPlusIt.contains(OfferTag.Premium3Month) && BillingUtils.isPremium() -> {
                        cardDescTv.text = getString(R.string.then_only) + " " + proPlusProduct?.formattedPrice.orEmpty() + " " + getString(R.string.per_month_with_slash)
                        trialTv.text = DrawableLoader.getString(R.string.monthlyFreeTrialAvailable)
                    }

                    proPlusIt.contains(OfferTag.ProPlus7Days) -> {
                        cardDescTv.text = getString(R.string.then_only) + " " + proPlusProduct?.formattedPrice.orEmpty() + " " + getString(R.string.per_month_with_slash)
                        trialTv.text = DrawableLoader.getString(R.string._7_day_free_trial)
                    }

                    // Default: Just price with no trial badge
                    else -> {
                        // Uses the plain "price" prefix instead of "then only", because no trial
                        // precedes the charge. The trial badge is removed with GONE so it takes up
                        // no layout space.
                        cardDescTv.text = getString(R.string.price) + " " + proPlusProduct?.formattedPrice.orEmpty() + " " + getString(R.string.per_month_with_slash)
                        trialTv.visibility = View.GONE
                    }
                }
            }
        }
    }

    @Composable
    private fun renderImageSlider() {
        // Images and captions are two separate lists passed in the same order, so adding a slide
        // means adding to both at the same position.
        val sliders = listOf(
            R.drawable.messari_slider_1,
            R.drawable.messari_slider_2,
            R.drawable.messari_slider_3
        )
        val intraPaddingTxt = listOf(
            getString(R.string.stay_ahead_of),
            getString(R.string.uncover_hidden_opportunities),
            getString(R.string.idemtify_key_innovtions)
        )

        AppImageSlider(sliders, intraPaddingTxt, isNightMode())
    }

    @Composable
    private fun renderMessariLogo() {
        // The logo resource follows isNightMode() at the time of composition.
        val imageRes = if (isNightMode()) {
            R.drawable.messari_logo_night_mode
        } else {
            R.drawable.messari_logo_light_mode
        }
        val bitmap = ImageBitmap.imageResource(id = imageRes)

        // Center the image horizontally within the parent
        androidx.compose.foundation.layout.Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The logo is wrapped in a full-width Box with centered alignment because Image itself
            // has no horizontal centering.
            androidx.compose.foundation.Image(
                bitmap = bitmap,
                contentDescription = null,   // decorative image
                modifier = Modifier.layoutId("ivProLogo"),
                contentScale = ContentScale.Fit
            )
        }
    }

    @Composable
    private fun renderSmallTitle() {
        Spacer(modifier = Modifier.height(40.dp))
        Text(
            text = stringResource(R.string.exclusively_in_pro_plus),
            modifier = Modifier
                .layoutId("txTitleUnderLogo")
                .fillMaxWidth(),
            color = colorResource(R.color.colorPlaceholderText),
            fontSize = 14.sp,
            fontWeight = FontWeight(400),
            textAlign = TextAlign.Center
        )
    }

    @Composable
    private fun renderTitle() {
        Spacer(modifier = Modifier.height(20.dp))

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The colour comes from AppColors.proPlusTitle rather than a color resource.
            Text(
                text = getString(R.string.upgrade_to_access_market),
                style = TextStyle(
                    color = AppColors.proPlusTitle,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp
                )
            )
        }
    }

    @Composable
    fun  renderLandingProPlus(){
        Spacer(modifier = Modifier.height(10.dp))

        // The click target is the whole padded Box, so a tap anywhere in the 20.dp-inset area
        // opens the plan details.
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clickable { openPlanDetails() }, contentAlignment = Alignment.Center){

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .background(
                        AppColors.proPlusButtonBackground, shape = RoundedCornerShape(10.dp)
                    ),

                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = getString(R.string.explore_more_pro_plus),
                    style = TextStyle(
                        color = AppColors.proPlusButtonText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight(800),
                        lineHeight = 20.sp

                    )
                )

                Image(
                    painter = painterResource(id = R.drawable.pro_research_arrow),
                    contentDescription = "image description",
                    modifier = Modifier
                        .padding(0.5.dp)
                        .width(24.dp)
                        .height(24.dp),
                    contentScale = ContentScale.Crop

                )


            }




        }
    }

    @Composable
    fun renderProPlusLayout() {
        val marginHorizontal = 20.dp

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = marginHorizontal),
            contentAlignment = Alignment.TopStart
        ) {
            // The factory runs when the AndroidView first enters composition. Inflation, text
            // binding and the click listener are set up there, not on every recomposition.
            AndroidView(
                factory = { context ->
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.upgrade_to_pro_plus_card_layout, null)

                    bindUpgradeCard(view)

                    // Click handler starts the purchase flow for the selected plan
                    view.setOnClickListener {
                        val hostActivity = requireActivity() as AppCompatActivity

                        // True only for an existing Pro Plus subscriber whose selected plan is
                        // OneYearBasePlan.
                        val hasProPlusSixMonth =
                            (BillingUtils.isProPlus() && planType == SubscriptionPlan.OneYearBasePlan)
                        // New is chosen only when the user is not Pro and the condition above is
                        // false. For example, a Pro user with planType None gets Upgrade, while a
                        // free user with planType None gets New.
                        val purchaseSource = when {
                            !BillingUtils.isPro() && !hasProPlusSixMonth -> PurchaseSource.New
                            else -> PurchaseSource.Upgrade
                        }
                        // None sends no offer tag, which leaves the plain price with no
                        // plan-specific offer.
                        val offerTag = when (planType) {
                            SubscriptionPlan.None -> null
                            SubscriptionPlan.OneYearBasePlan -> OfferTag.ProPlus1Year
                            SubscriptionPlan.SixMonthsSwapStakers -> OfferTag.ProPlus6MonthsForSwapStakers
                        }
                        // Both non-None plans buy the yearly tier, and they differ only in the
                        // offer tag chosen above.
                        val subscriptionPlan = when(planType){
                            SubscriptionPlan.None -> PlanTier.ProPlus
                            SubscriptionPlan.OneYearBasePlan -> PlanTier.ProPlusYearly
                            SubscriptionPlan.SixMonthsSwapStakers -> PlanTier.ProPlusYearly
                        }

                        val upgradeRequest = PurchaseRequest(
                            subscriptionPlan, purchaseSource, offerTag
                        )

                        // requireActivity() is resolved at tap time and cast to AppCompatActivity.
                        // The cast throws if the host activity is of any other type.
                        flowController.billingManager.launchPurchase(hostActivity, upgradeRequest)
                    }
                    view
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }


    @Composable
    fun renderScreen() {
        // The outer Box scrolls vertically, and the background image fills it behind the column.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopStart
        ) {
            // Background Image
            Image(
                painter = painterResource(id = R.drawable.professional_research_bg_night),
                contentDescription = "Background Image",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )

            // Sections are composed top to bottom in this order, with fixed spacers between them.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {
                renderSmallTitle()

                renderTitle()

                Spacer(modifier = Modifier.height(10.dp))

                renderMessariLogo()

                Spacer(modifier = Modifier.height(10.dp))

                renderImageSlider()

                renderLandingProPlus()

                Spacer(modifier = Modifier.height(10.dp))

                renderProPlusLayout()

                // The bottom 100.dp spacer leaves empty room below the upgrade card at the end of
                // the scroll.
                Spacer(modifier = Modifier.height(100.dp))


            }
        }
    }







    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fragment's view is a single ComposeView. All content is drawn inside AppTheme, so
        // colorResource and theme-dependent values resolve against that theme.
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    Box(modifier = Modifier.fillMaxSize()) {
                        renderScreen()
                    }
                }
            }
        }
    }

}
