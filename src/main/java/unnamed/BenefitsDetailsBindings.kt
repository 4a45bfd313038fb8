/*
 * The state and views of a benefit's details page: the benefit's id and loaded details, whether
 * it is saved and which favourite icon shows, the plan it needs, its view model, and the views
 * of layout benefits_details_activity once bindViews has looked them up. The upgrade prompts offer
 * the Pro or Pro+ landing page to a user whose plan is below the one the benefit needs.
 */
package unnamed

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R
import im.delight.android.webview.AdvancedWebView

class BenefitsDetailsBindings {

    private var activity: BaseActivity? = null
    private var benefitId: String? = null
    private var benefitDetails: BenefitDetails? = null
    private var saved = false
    private var favoriteIconRes: Int? = null
    private var requiredPlan: String? = null
    private val viewModel by lazy { KoinUtils.get(BenefitsDetailsVm::class.java) }

    private fun <T : View> view(id: Int): T? = activity?.findViewById(id)

    fun bindViews(activity: BaseActivity) {
        this.activity = activity
    }

    fun viewModel(): BenefitsDetailsVm = viewModel

    fun isDarkTheme() = activity?.isDarkMode() ?: false

    fun benefitId() = benefitId
    fun setBenefitId(id: String) {
        benefitId = id
    }

    fun benefitDetails() = benefitDetails
    fun setBenefitDetails(details: BenefitDetails) {
        benefitDetails = details
    }

    fun isSaved() = saved
    fun setSaved(value: Boolean) {
        saved = value
    }

    fun favoriteIconRes() = favoriteIconRes
    fun setFavoriteIconRes(res: Int) {
        favoriteIconRes = res
    }

    fun requiredPlan() = requiredPlan
    fun setRequiredPlan(plan: String) {
        requiredPlan = plan
    }

    fun backButton(): View? = view(R.id.backButton)
    fun favoriteButton(): ImageView? = view(R.id.favoriteButton)
    fun webView(): AdvancedWebView? = view(R.id.webView)
    fun logoImage(): ImageView? = view(R.id.logoImage)
    fun titleText(): TextView? = view(R.id.titleText)
    fun multiPromoLabel(): View? = view(R.id.multiPromoLabel)
    fun promoContainer(): View? = view(R.id.promoContainer)
    fun promoCodeText(): TextView? = view(R.id.promoCodeText)
    fun discountSymbolText(): TextView? = view(R.id.discountSymbolText)
    fun discountValueText(): TextView? = view(R.id.discountValueText)
    fun planBadge(): ImageView? = view(R.id.planBadge)
    fun openLinkButton(): View? = view(R.id.openLinkButton)
    fun copyCodeButton(): View? = view(R.id.copyCodeButton)
    fun benefitsRecycler(): RecyclerView? = view(R.id.benefitsRecycler)
    fun statusIcon(): View? = view(R.id.statusIcon)
    fun statusText(): TextView? = view(R.id.statusText)

    fun proUpgradePrompt(): Dialog? = upgradePrompt(R.string.benefit_needs_pro) {
        ProLandingPageFragment.show(it.supportFragmentManager)
    }

    fun proPlusUpgradePrompt(): Dialog? = upgradePrompt(R.string.benefit_needs_pro_plus) {
        ProPlusLandingFragment.show(it.supportFragmentManager)
    }

    private fun upgradePrompt(message: Int, openLanding: (BaseActivity) -> Unit): Dialog? = activity?.let { host ->
        AlertDialog.Builder(host)
            .setMessage(message)
            .setPositiveButton(R.string.upgrade) { _, _ -> openLanding(host) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
