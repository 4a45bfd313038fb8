/*
 * Builds three versions of a short upsell screen from Jetpack Compose pieces and ends the hosting
 * activity with a result code when the user takes the offer. Each VariantN method composes the
 * same tagged pieces. The constSet constraint set positions those pieces by their layoutId
 * strings, so a tag and its constraint reference must stay identical. init must run before the
 * close icon is drawn so the theme flag is set. observePlans feeds the shared description state
 * that the trial line reads, and tapping the button logs the variant number before finishing the
 * activity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.layoutId
import com.oblabex.cryptocyrrency.R

class ShortInterstitialsController {

    /**
     * Empty Intent that is passed back with result code 103; it carries no extras.
     */
    private val intent = Intent()
    /**
     * Stays false until init runs, so without init the close button always uses the light icon.
     */
    private var isDarkTheme = false
    private val billingManager = BillingManager.getInstance()
    /**
     * Compose state shared between observePlans, which writes it, and DescriptionTrialView, which
     * reads it, so a new value redraws the trial line.
     */
    private val description = mutableStateOf("")

    @Composable
    fun init(context: Activity) {
        // Kotlin's infix `and` binds tighter than `==`, so the night bits are masked first and
        // then compared. With the night-yes bits set the flag is true; with night-no or undefined
        // bits it is false.
        isDarkTheme = context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Logs the chosen variant, such as "1", together with the user's current plan, then ends the
     * activity. The event is logged first because finishing the activity ends the screen.
     */
    private fun trackVariantAndFinish(context: BaseActivity, variant: String) {
        val event = AnalyticsEvent().apply {
            putString(AnalyticsParam.ShortInterstitialsParam, variant)
            putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
        }
        Analytics.logEvent(UpgradeEvent.ShortInterstitials, event)
        finishWithResult(context)
    }

    private fun finishWithResult(context: BaseActivity) {
        // Result code 103 tells the caller the user chose to explore the plans
        context.setResult(103, intent)
        context.finish()
    }

    /**
     * Only observePlans calls this; the empty string clears the trial line.
     */
    private fun setDescription(string: String) {
        description.value = string
    }

    private fun getDescription(): String = description.value

    @Composable
    private fun CloseDialog(context: BaseActivity) {
        // The close tap calls finish without setResult, so the caller gets the activity's default
        // result, not 103, and can tell a dismissal from a click on the offer.
        if (isDarkTheme) {
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_close_night_ic_sv),
                contentDescription = null,
                modifier = Modifier
                    .layoutId("closImage")
                    .clickable { context.finish() })
        } else {
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_close),
                contentDescription = null,
                modifier = Modifier
                    .layoutId("closImage")
                    .clickable { context.finish() })
        }
    }

    /**
     * Reads the state value while composing, so this Text is redrawn whenever observePlans changes
     * the description.
     */
    @Composable
    private fun DescriptionTrialView() {
        Text(
            text = getDescription(),
            modifier = Modifier.layoutId("txDays"),
            color = colorResource(R.color.colorPlaceholderText),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal
        )
    }

    @Composable
    private fun DescriptionView(trialHint: String? = stringResource(R.string.short_variant_des_one)) {
        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .layoutId("txDescription")
        ) {
            Text(
                text = trialHint!!,
                color = colorResource(R.color.grey_silver),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }
    }

    @Composable
    private fun LogoDialogView() {
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_interstitial_light_logo),
            contentDescription = null,
            modifier = Modifier
                .layoutId("ivProLogo")
                .fillMaxWidth()
                .fillMaxWidth(0.6f),
            contentScale = ContentScale.Fit
        )
    }

    @Composable
    private fun PlansView() {
        // Full width lets the centered row of "pro", "and" and "pro plus" sit in the middle of the
        // screen. The "and" is smaller, so it is centered vertically against the two larger words.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .layoutId("bxTxPlan")
        ) {
            Row(modifier = Modifier.align(Alignment.Center)) {
                Text(
                    text = stringResource(R.string.pro),
                    fontSize = 27.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colors.primary
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = stringResource(R.string.and),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    color = MaterialTheme.colors.primary
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = stringResource(R.string.pro_plus),
                    fontSize = 27.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colors.primary
                )
            }
        }
    }

    @Composable
    private fun PriceView() {
        // Looks up the first stored ProductInfo whose productId matches the Pro subscription. The
        // query runs on every recomposition of this view.
        val productInfo = AnalyticsTracker.getRealm().where(ProductInfo::class.java)
            .equalTo("productId", PlanTier.Pro.value)
            .findFirst()

        val text = productInfo?.formattedPrice?.let { "${stringResource(R.string.from)} $it ${stringResource(R.string.per_month)}" } ?: ""

        Text(
            text = text,
            modifier = Modifier.layoutId("txPrice"),
            color = MaterialTheme.colors.primary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    @Composable
    private fun ShortInterstitialsButton(context: BaseActivity, variant: String) {
        // The same shape is used for the Row background and the Button, so the surface colour
        // fills exactly the outline of the gradient border.
        val shape = RoundedCornerShape(30.dp)
        Row(
            modifier = Modifier
                .padding(horizontal = 30.dp)
                .layoutId("btExplore")
                .background(MaterialTheme.colors.surface, shape)
        ) {
            // The button's only job is to record the variant and close the screen with result 103.
            Button(
                onClick = {
                    trackVariantAndFinish(context, variant)
                },
                modifier = Modifier
                    .height(50.dp)
                    .fillMaxWidth(),
                shape = shape,
                border = BorderStroke(
                    width = 1.dp, brush = Brush.linearGradient(
                        listOf(
                            colorResource(R.color.red),
                            colorResource(R.color.orange),
                            colorResource(R.color.blue)
                        )
                    )
                )
            ) {}
        }
    }

    @Composable
    private fun TitleUnderLogoView() {
        Text(
            text = stringResource(R.string.introducing), modifier = Modifier
                .layoutId("txTitleUnderLogo"),
            color = colorResource(R.color.colorPlaceholderText),
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal
        )
    }

    @Composable
    private fun TitleView(
        title: String? = stringResource(R.string.short_variant_title_one),
        isHidden: Boolean? = false
    ) {
        // isHidden defaults to false, and the `!!` requires callers to pass a non-null value. When
        // it is true, no title Text is composed at all.
        if (!isHidden!!)
            Text(
                text = title!!,
                modifier = Modifier
                    .layoutId("txTitle")
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp),
                color = MaterialTheme.colors.primary,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
    }

    @Composable
    fun constSet(): ConstraintSet = ConstraintSet {
        val closeButton = createRefFor("closImage")
        val logo = createRefFor("ivProLogo")
        val title = createRefFor("txTitle")
        val titleUnderLogo = createRefFor("txTitleUnderLogo")
        val plan = createRefFor("bxTxPlan")
        val price = createRefFor("txPrice")
        val description = createRefFor("txDescription")
        val days = createRefFor("txDays")
        val explore = createRefFor("btExplore")

        constrain(closeButton) {
            top.linkTo(parent.top, 20.dp)
            end.linkTo(parent.end, 20.dp)
        }
        constrain(title) {
            top.linkTo(parent.top, 60.dp)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
        constrain(logo) {
            // The negative margin pulls the logo 10dp up into the title's space, so the two
            // overlap a little.
            top.linkTo(title.bottom, (-10).dp)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            centerVerticallyTo(parent, 0.1f)
        }
        // The subtitle is laid over the lower part of the logo
        constrain(titleUnderLogo) {
            top.linkTo(logo.top)
            bottom.linkTo(logo.bottom)
            // A bias of 0.8f places the subtitle 80% of the way down the free space between the
            // logo's top and bottom edges.
            centerVerticallyTo(logo, 0.8f)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
        // Plan, price and the description's top form a chain that hangs downward from the
        // subtitle.
        constrain(plan) {
            top.linkTo(titleUnderLogo.bottom, 15.dp)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
        constrain(price) {
            top.linkTo(plan.bottom, 10.dp)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
        constrain(description) {
            top.linkTo(price.bottom, 5.dp)
            // The description is held between price and days, and days and explore are anchored
            // upward from the parent's bottom. Its final position therefore depends on both the
            // top chain and the bottom chain.
            bottom.linkTo(days.top, 30.dp)
            start.linkTo(parent.start, 20.dp)
            end.linkTo(parent.end, 20.dp)
        }
        constrain(days) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(explore.top, 15.dp)
        }
        constrain(explore) {
            bottom.linkTo(parent.bottom, 20.dp)
            start.linkTo(parent.start, 20.dp)
            end.linkTo(parent.end, 20.dp)
        }
    }

    /**
     * Registers two observers that write the same description state. Whichever callback runs last
     * decides the text shown. In the ProPlus callback, the three-month tag with any ProPlus
     * purchase is checked before the seven-day tag, so that pair takes precedence.
     */
    fun observePlans() {
        billingManager.observe(PlanTier.Pro) { tags ->
            if (tags.contains(OfferTag.Pro7Days)) {
                setDescription(DrawableLoader.getString(R.string._7_day_free_trial_available))
            } else
                setDescription("")
        }
        billingManager.observe(PlanTier.ProPlus) { tags ->
            if (tags.contains(OfferTag.Premium3Month) && BillingUtils.isAnyProPlus()) {
                setDescription(DrawableLoader.getString(R.string.monthlyFreeTrial))
            } else if (tags.contains(OfferTag.ProPlus7Days))
                setDescription(DrawableLoader.getString(R.string._7_day_free_trial_available))
            else
                setDescription("")
        }
    }

    @Composable
    fun Variant1(context: BaseActivity) {
        // The layoutId tags only take effect when the caller composes this inside a
        // ConstraintLayout given constSet(). The call order here does not change where the pieces
        // appear.
        CloseDialog(context)
        TitleView()
        LogoDialogView()
        TitleUnderLogoView()
        PlansView()
        PriceView()
        DescriptionView()
        DescriptionTrialView()
        ShortInterstitialsButton(context, "1")
    }

    @Composable
    fun Variant2(context: BaseActivity) {
        CloseDialog(context)
        // The title is not drawn, and the constraints of the other pieces are left as they are.
        TitleView(isHidden = true)
        LogoDialogView()
        TitleUnderLogoView()
        PlansView()
        PriceView()
        // This variant replaces the default description text with a different string resource.
        DescriptionView(stringResource(R.string.our_brand_new))
        DescriptionTrialView()
        ShortInterstitialsButton(context, "2")
    }

    @Composable
    fun Variant3(context: BaseActivity) {
        CloseDialog(context)
        // This variant passes its own title and composes no DescriptionView, so the txDescription
        // reference in constSet has no matching piece.
        TitleView(title = stringResource(R.string.crypto_insights))
        LogoDialogView()
        TitleUnderLogoView()
        PlansView()
        PriceView()
        DescriptionTrialView()
        ShortInterstitialsButton(context, "3")
    }
}
