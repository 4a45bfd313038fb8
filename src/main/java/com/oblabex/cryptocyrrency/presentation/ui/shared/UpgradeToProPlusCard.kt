/*
 * A clickable card promoting the Pro Plus plan: it labels the plan with its monthly price and
 * launches a new Pro Plus purchase when tapped. A trial label is filled in or hidden once the
 * billing manager reports the available offers. A plan listener registered at construction
 * restarts the main activity. Both the purchase and the restart use the activity handed in through
 * setup after construction.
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

class UpgradeToProPlusCard(private val activity: Context, attrs: AttributeSet) : FrameLayout(
    activity, attrs
) {
    private val billingManager = BillingManager.getInstance()
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var tvTrial: TextView
    private lateinit var mActivity: FragmentActivity

    fun getActivity() = activity

    init {
        billingManager.addPlanListener {
            ChainUiUtils.restartMainActivity(mActivity)
        }
        // The layout is inflated without a parent and then attached with addView, so it becomes
        // the card's single child.
        val view = LayoutInflater.from(context).inflate(R.layout.upgrade_to_pro_plus_card_layout, null, false)
        addView(view)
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
        val product = PlanManager.default.findPlan(PlanTier.ProPlus)
        tvDesc.text = "${activity.getString(R.string.only)} ${product?.formattedPrice.orEmpty()} ${activity.getString(R.string.per_month_with_slash)}"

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
                    // With the trial label gone, the description's start margin is set to 20 raw
                    // pixels, and the cast requires its layout params to support margins.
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
        val item = PurchaseRequest(productId = PlanTier.ProPlus, purchaseType = PurchaseSource.New)
        // The event is logged before the purchase starts, and mActivity must already be set by
        // setup and be a BaseActivity.
        billingManager.launchPurchase(mActivity as BaseActivity, item)
    }
}
