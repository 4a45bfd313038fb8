/*
 * Shows one benefit's details. It reads the benefit id from the launching intent, asks the view
 * model for the details keyed by a stored unique value and that id, and fills the screen when the
 * callback returns. All shared state sits in the bindings object: the views, the saved flag, the
 * favourite icon resource, the required plan and the loaded details. Every method reads and writes
 * that state. The benefit's required plan is compared with the user's current plan. When the user
 * has access, the promo code and link actions work; when they don't, the code is blurred and
 * clicks open an upgrade prompt. A web view renders theme-specific HTML and receives the
 * activity's lifecycle and back-navigation calls.
 */
package com.oblabex.cryptocyrrency.presentation.ui.benefits.details

import androidx.core.content.ContextCompat
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BlurMaskFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R
import unnamed.AppPrefs
import unnamed.BaseActivity
import unnamed.BenefitActionResult as BenefitActionResponse
import unnamed.BenefitDetails
import unnamed.BenefitItemsAdapter
import unnamed.BenefitsDetailsBindings
import unnamed.CacheDuration
import unnamed.DateFormatter
import unnamed.DiscountType
import unnamed.DrawableLoader
import unnamed.ImageLoader
import unnamed.ImageLoader.loadImage
import unnamed.SubscriptionTier as PlanType
import unnamed.PromoType
import unnamed.ToastUtils

class BenefitsDetailsActivity : BaseActivity() {

    /**
     * Holds the views, view model and per-screen state that every method here reads and writes. It
     * lives for as long as the activity.
     */
    private val bindings = BenefitsDetailsBindings()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.benefits_details_activity)
        // The id must be stored before loadBenefitDetails runs, because that method reads
        // benefitId with a non-null assertion. If the "id" extra is absent, setBenefitId is never
        // called.
        readIntentId()
        // Views are bound before any listener or content is attached. Otherwise every nullable
        // view accessor below would have nothing to act on.
        bindings.bindViews(this)
        setupClickListeners()
        loadBenefitDetails()
    }

    private fun setupClickListeners() {
        bindings.backButton()?.setOnClickListener { onBackClick(it) }
        bindings.favoriteButton()?.setOnClickListener { onFavoriteClick(it) }
    }
    private fun onBackClick(view: View) {
        // Back steps through the web view's own history first and only closes the screen when
        // there is nothing left to go back to. onBackPressed uses the same rule.
        if (bindings.webView()?.canGoBack() == true){
            bindings.webView()?.goBack()
        } else{
            finish()
        }
    }

    private fun onFavoriteClick(view: View) {
        // The saved flag set by bindBenefit or by the last successful save or unsave decides which
        // request this click sends.
        if (bindings.isSaved()){
            unsaveBenefit()
        } else{
            saveBenefit()
        }
    }

    private fun saveBenefit() {
        bindings.viewModel().saveBenefit(
            AppPrefs.getInstance().getBlockStoreUniqueValue(),
            bindings.benefitId()!!,
        ){ response ->
            if (response.status() == "ok") {
                bindings.setSaved(true)
                bindings.setFavoriteIconRes(R.drawable.saved_ic)
                bindings.favoriteButton()?.setImageDrawable(ContextCompat.getDrawable(this, bindings.favoriteIconRes()!!))
            }
        }
    }

    private fun unsaveBenefit() {
        bindings.viewModel().unSaveBenefit(
            AppPrefs.getInstance().getBlockStoreUniqueValue(),
            bindings.benefitId()!!,
        ){ response ->
            if (response.status() == "ok") {
                bindings.setSaved(false)
                // The unsaved icon depends on the theme, while the saved icon is the same in both
                // themes.
                bindings.setFavoriteIconRes(
                    if (bindings.isDarkTheme()) R.drawable.fav_dark_ic
                    else R.drawable.fav_light_ic
                )
                bindings.favoriteButton()?.setImageDrawable(ContextCompat.getDrawable(this, bindings.favoriteIconRes()!!))
            }
        }
    }
    private fun loadBenefitDetails() {
        bindings.viewModel().getBenefitDetails(
            AppPrefs.getInstance().getBlockStoreUniqueValue(),
            bindings.benefitId()!!,
        ){ benefitDetails ->
            bindings.setBenefitDetails(benefitDetails)
            bindBenefit()
        }
    }

    private fun bindBenefit() {
        // The saved flag is set first because the favourite icon chosen a few lines below depends
        // on it.
        bindings.setSaved(bindings.benefitDetails()?.isSaved()!!)
        updateStatusView(bindings.benefitDetails()!!)
        bindings.logoImage()?.let { imgView ->
            imgView.loadImage(bindings.benefitDetails()!!.imageUrl(), CacheDuration.Minutes5)
        }
        // Priority is saved, then dark theme, then light. For example, a saved benefit in dark
        // theme still shows saved_ic.
        bindings.setFavoriteIconRes(
            if (bindings.isSaved()) R.drawable.saved_ic
            else if (bindings.isDarkTheme()) R.drawable.fav_dark_ic
             else R.drawable.fav_light_ic
        )
        bindings.favoriteButton()?.setImageDrawable(ContextCompat.getDrawable(this, bindings.favoriteIconRes()!!))
        setupBenefitsList()
        bindings.titleText()?.text = bindings.benefitDetails()!!.title()
        // The web view settings are applied before the HTML is loaded, so JavaScript and DOM
        // storage are already on when the page runs.
        setupWebView()
        val htmlScript = if (bindings.isDarkTheme()) bindings.benefitDetails()!!.htmlDark()
        else bindings.benefitDetails()!!.htmlLight()
        loadHtmlScript(htmlScript)
        // This call also wires the open-link and copy-code buttons, so it must run after the
        // details are stored in bindings.
        applyPlanVisibility(bindings.benefitDetails()!!)
        bindDiscount(bindings.benefitDetails()!!)
        // The multi-promo label is only ever made visible here and is never hidden again, so it
        // keeps whatever visibility the layout gives it by default.
        if (bindings.benefitDetails()!!.promoType() == PromoType.MULTI_PROMO.value){
            bindings.multiPromoLabel()?.also {
                it.visibility = View.VISIBLE
            }
        }
    }

    private fun updateStatusView(benefitDetails: BenefitDetails) {
        // Claimed takes precedence over pending. A benefit flagged as both shows the claimed
        // state.
        if (benefitDetails.isClaimed()) {
            showClaimedState()
        } else if (benefitDetails.isPending()) {
            showPendingState()
        } else {
            showDefaultState()
        }
    }

    private fun applyPlanVisibility(benefitDetails: BenefitDetails) {
        val modelPlanType = bindings.viewModel().currentPlanType()
        if (bindings.isDarkTheme()) {
            bindings.promoContainer()?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.promo_bg_dark))
        } else bindings.promoContainer()?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.promo_bg))

        // A missing or blank promo code hides the whole promo container. The background chosen
        // above still applies when it is shown.
        if (benefitDetails.promoCode().isNullOrBlank()) bindings.promoContainer()?.visibility = View.GONE


        // Each later check overwrites the earlier one, so the lowest listed plan wins. Plans
        // [ProPlus, Pro] resolve to Pro, [Pro, Basic] resolve to Basic, and an empty list resolves
        // to Basic. AnnualProPlus and Premium count as ProPlus.
        if (benefitDetails.plans().contains(PlanType.ProPlus.value)
            || benefitDetails.plans().contains(PlanType.AnnualProPlus.value)
            || benefitDetails.plans().contains(PlanType.Premium.value)
        ) {
            bindings.setRequiredPlan(PlanType.ProPlus.value)
        }
        if (benefitDetails.plans().contains(PlanType.Pro.value)) {
            bindings.setRequiredPlan(PlanType.Pro.value)
        }
        if (benefitDetails.plans().contains(PlanType.Basic.value)) {
            bindings.setRequiredPlan(PlanType.Basic.value)
        }
        if (benefitDetails.plans().isEmpty()){
            bindings.setRequiredPlan(PlanType.Basic.value)
        }

        // A ProPlus user always gets the unlocked view. For example, required Pro with user
        // ProPlus takes this branch.
        if (bindings.requiredPlan() == PlanType.ProPlus.value && bindings.requiredPlan() == modelPlanType
            ||
            modelPlanType == PlanType.ProPlus.value
        ) {
            updateBadgeVisibility()
        } else if ((bindings.requiredPlan() == PlanType.Pro.value ||
                    bindings.requiredPlan() == PlanType.ProPlus.value)
            && bindings.requiredPlan() != modelPlanType
        ) {
            setupProBadge()
        }
        else if ((bindings.requiredPlan() == PlanType.Pro.value ||
                    bindings.requiredPlan() == PlanType.ProPlus.value)
            && bindings.requiredPlan() == modelPlanType
        ){
            updateBadgeVisibility()
        }else updateBadgeVisibility()
    }

    private fun bindDiscount(benefitDetails: BenefitDetails) {
        // Only the percentage and fixed types set a symbol. Any other type leaves the symbol text
        // as it was.
        if (benefitDetails.discountType() == DiscountType.PERCENTAGE.value)
            bindings.discountSymbolText()?.text = "%"
        else if (benefitDetails.discountType() == DiscountType.FIXED.value) bindings.discountSymbolText()?.text = "$"
        bindings.discountValueText()?.text = benefitDetails.discountValue()
    }

    private fun setupWebView() {
        bindings.webView()?.settings?.javaScriptCanOpenWindowsAutomatically = true
        bindings.webView()?.settings?.javaScriptEnabled = true
        bindings.webView()?.settings?.loadWithOverviewMode = true
        bindings.webView()?.settings?.domStorageEnabled = true
        // The background matches the theme, so the area behind the HTML does not show the opposite
        // colour before the page paints.
        val backgroundColorId = if (bindings.isDarkTheme()) android.R.color.black else R.color.white
        val webViewBackground = DrawableLoader.getColor(backgroundColorId)
        bindings.webView()?.setBackgroundColor(webViewBackground)
    }

    /**
     * The response content is not inspected. Once the claim callback fires, the benefit's url
     * opens in an external viewer, and nothing opens if the url is null.
     */
    private fun handleOpenLinkResponse(response: BenefitActionResponse) {
        bindings.benefitDetails()?.url()?.let {url ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
    private fun openBenefitUrl() {
        // Claiming and opening are chained: the link opens only from inside the claim callback.
        bindings.viewModel().claimBenefit(
            AppPrefs.getInstance().getBlockStoreUniqueValue(),
            bindings.benefitId()!!,
            ::handleOpenLinkResponse
        )
    }

    // The user's plan is below the required one: the code stays blurred and clicks open the upgrade prompt
    private fun setupProBadge() {
        // A Pro requirement routes all three clicks to the Pro upgrade prompt. Any other
        // requirement reaching here, which is ProPlus from applyPlanVisibility, routes them to the
        // ProPlus prompt.
        if (bindings.requiredPlan() == PlanType.Pro.value) {
            bindings.planBadge()?.visibility= View.VISIBLE
            bindings.planBadge()?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pro_pro_plus_logo_details))
            bindings.planBadge()?.setOnClickListener { onProLogoClick(it) }
            bindings.openLinkButton()?.setOnClickListener { onProTitleClick(it) }
            bindings.copyCodeButton()?.setOnClickListener { onProButtonClick(it) }
        } else {
            bindings.planBadge()?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_pro_plus_badge_details)
            )
            bindings.planBadge()?.setOnClickListener { onBadgeClick(it) }
            bindings.openLinkButton()?.setOnClickListener { onBadgeTitleClick(it) }
            bindings.copyCodeButton()?.setOnClickListener { onBadgeButtonClick(it) }
        }
        // This also makes the badge visible on the ProPlus path, which does not set visibility
        // itself.
        bindings.planBadge()?.visibility= View.VISIBLE
        applyDescription(true)
    }

    private fun setupBenefitsList() {
        // The benefit items scroll horizontally, and the adapter is given the theme so its rows
        // can match.
        bindings.benefitsRecycler()?.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        val benefitsList = bindings.benefitDetails()!!.items()
        val adapter = BenefitItemsAdapter(
            benefitsList,
            bindings.isDarkTheme()
        )
        bindings.benefitsRecycler()?.adapter = adapter
    }

    private fun updateBadgeVisibility() {
        // INVISIBLE rather than GONE keeps the badge's layout space. The badge is shown only for a
        // Pro or ProPlus requirement.
        bindings.planBadge()?.visibility = View.INVISIBLE
        if (bindings.requiredPlan() == PlanType.Pro.value) {
            bindings.planBadge()?.visibility = View.VISIBLE
            bindings.planBadge()?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pro_pro_plus_logo_details))
        } else if (bindings.requiredPlan() == PlanType.ProPlus.value) {
            bindings.planBadge()?.visibility = View.VISIBLE
            bindings.planBadge()?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_pro_plus_badge_details)
            )
        }

        // Unlocked access means the buttons run the real actions instead of the upgrade prompts
        // wired in setupProBadge.
        bindings.openLinkButton()?.setOnClickListener { onOpenLinkClick(it) }
        bindings.copyCodeButton()?.setOnClickListener { onCopyCodeClick(it) }
        // The code is shown without applying the blur filter.
        applyDescription(false)
    }

    private fun showClaimedState() {
        bindings.statusIcon()?.visibility = View.GONE
        // Claimed replaces the status text with a fixed string and hides the status icon.
        bindings.statusText()?.text = getString(R.string.claimed)
        bindings.statusText()?.setTextColor(ContextCompat.getColor(this , R.color.colorText))
    }

    private fun showPendingState() {
        bindings.statusIcon()?.visibility = View.VISIBLE
        // Pending shows the icon and the expiry date in yellow, while the default state shows the
        // date in the normal text colour.
        showExpiryDate()
        bindings.statusText()?.setTextColor(ContextCompat.getColor(this , R.color.yellow))
    }

    private fun showDefaultState() {
        bindings.statusIcon()?.visibility = View.GONE
        showExpiryDate()
        bindings.statusText()?.setTextColor(ContextCompat.getColor(this , R.color.colorText))
    }

    private fun loadHtmlScript(htmlScript: String) {
        bindings.webView()?.loadHtml(htmlScript)
    }

    private fun applyDescription(blur: Boolean) {
        // The text is set in both cases, so the copy button copies the real code even though it is
        // only reachable when not blurred.
        bindings.promoCodeText()?.text = bindings.benefitDetails()?.promoCode()
        if (blur) {
            // A blur radius of 15 pixels on the text paint makes the promo code unreadable while
            // keeping its shape on screen.
            val radius = 15f
            val filter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            bindings.promoCodeText()?.paint?.maskFilter = filter
        }
    }
    private fun showExpiryDate() {
        // With no expiry date the status text is not touched, so it keeps its layout or previous
        // value.
        if (!bindings.benefitDetails()!!.expiryDate().isNullOrBlank()) {
            bindings.statusText()?.let { textView ->
                val expireTitle = getString(R.string.expires_on)
                textView.text = "$expireTitle ${
                    DateFormatter.format(
                        bindings.benefitDetails()?.expiryDate()!!, DateFormatter.Pattern.MMM_dd_yyy
                    )
                }"
            }
        }
    }

    private fun readIntentId() {
        intent?.apply {
            getStringExtra("id")?.let {
                bindings.setBenefitId(it)
            }
        }
    }

    private fun onProLogoClick(view: View) {
        bindings.proUpgradePrompt()?.show()
    }

    private fun onProTitleClick(view: View) {
        bindings.proUpgradePrompt()?.show()
    }

    private fun onProButtonClick(view: View) {
        bindings.proUpgradePrompt()?.show()
    }

    private fun onBadgeClick(view: View) {
        bindings.proPlusUpgradePrompt()?.show()
    }

    private fun onBadgeTitleClick(view: View) {
        bindings.proPlusUpgradePrompt()?.show()
    }

    private fun onBadgeButtonClick(view: View) {
        bindings.proPlusUpgradePrompt()?.show()
    }

    private fun onOpenLinkClick(view: View) {
        openBenefitUrl()
    }


    private fun onCopyCodeClick(view: View) {
        val clipboard =  getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // This copies whatever the promo code view displays, which applyDescription filled from
        // the details.
        val clip = ClipData.newPlainText("Label", bindings.promoCodeText()?.text)
        clipboard.setPrimaryClip(clip)
        ToastUtils.show(R.string.copied)
    }

    override fun onBackPressed() {
        if (bindings.webView()?.canGoBack() == true) {
            bindings.webView()?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These overrides forward the activity lifecycle to the web view so it pauses, resumes and
        // releases its resources along with the screen.
        bindings.webView()?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        bindings.webView()?.onPause()
    }

    override fun onResume() {
        super.onResume()
        bindings.webView()?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The web view's history is written into the same bundle so it can be restored with the
        // activity.
        bindings.webView()?.saveState(outState)
    }

    companion object

}
