/*
 * A clickable card advertising the Pro plan: it shows the plan's monthly price, shows or hides a
 * 7-day free trial label based on offers fetched from the billing manager, and starts a Pro
 * purchase when tapped. Construction inflates the layout, binds the text views and starts the
 * trial lookup, while the hosting activity arrives later through setup. The purchase flow and the
 * plan listener registered in init both use that activity, and the listener restarts the main
 * activity when the plan changes.
 */
package com.oblabex.cryptocyrrency.presentation.ui.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.oblabex.cryptocyrrency.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsEventName
import unnamed.AnalyticsParam
import unnamed.Analytics
import unnamed.AppPrefs
import unnamed.BaseActivity
import unnamed.BillingManager
import unnamed.ChainUiUtils
import unnamed.OfferTag
import unnamed.PlanManager
import unnamed.PlanTier
import unnamed.PurchaseRequest
import unnamed.PurchaseSource
import unnamed.UiThreadUtils

class UpgradeToProCard(private val activity: Context, attrs: AttributeSet) : FrameLayout(
    activity, attrs
) {
    private val billingManager = BillingManager.getInstance()
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var tvTrial: TextView
    /**
     * Set only by setup, and reading it earlier throws, so setup must run before the card is
     * clicked or a plan change is reported.
     */
    private lateinit var mActivity: FragmentActivity

    fun getActivity() = activity

    init {
        billingManager.addPlanListener {
            ChainUiUtils.restartMainActivity(mActivity)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.upgrade_to_pro_card_layout, null, false)
        addView(view)
        // Views are bound first because the two calls below write to the lateinit text views.
        bindViews(view)
        observeTrials()
        bindDescription()
    }

    fun setup(activity: FragmentActivity) {
        mActivity = activity
    }

    private fun bindViews(view: View) {
        tvTitle = view.findViewById(R.id.cardTitleTv)
        tvDesc = view.findViewById(R.id.cardDescTv)
        tvTrial = view.findViewById(R.id.cardTrialTv)
    }

    private fun bindDescription() {
        val product = PlanManager.default.findPlan(PlanTier.Pro)
        // If no Pro plan is found, the price is an empty string and only the two labels remain,
        // with a double space between them.
        tvDesc.text = "${activity.getString(R.string.starting_from)} ${product?.formattedPrice.orEmpty()} ${activity.getString(R.string.per_month_with_slash)}"

        setOnClickListener {
            startUpgradeFlow()
        }
    }

    private fun observeTrials() {
        BillingManager.getInstance().fetchTrials(PlanTier.Pro) { trials ->
            UiThreadUtils.runOnMain {
                if (trials.contains(OfferTag.Pro7Days)) {
                    tvTrial.text = context.getString(R.string._7_day_free_trial)
                } else {
                    tvTrial.visibility = GONE
                    (tvDesc.layoutParams as MarginLayoutParams).marginStart = 20
                }
            }
        }
    }

    private fun startUpgradeFlow() {
        val event = AnalyticsEvent()
        event.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
        Analytics.logEvent(AnalyticsEventName.ProPlanPageUpGrade, event)
        val item = PurchaseRequest(productId = PlanTier.Pro, purchaseType = PurchaseSource.New)
        // The activity passed to setup must be a BaseActivity, or this cast throws.
        billingManager.launchPurchase(mActivity as BaseActivity, item)
    }
}
