/*
 * Builds a plan comparison table inside a frame view, with a flex row of plan headers above a list
 * of feature rows. setPlans stores the plans and features, then populatePlans adds one header per
 * plan to the flex row and passes both lists to the list adapter. Each header is either a titled
 * header or an icon-only view. Taps on headers and icons go to planClickListener with the plan,
 * while the feature description listener is handed to the adapter.
 */
package common.views.table.plans_table

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import unnamed.BillingUtils
import unnamed.ChainUiUtils
import com.oblabex.cryptocyrrency.R
import unnamed.Logger
import unnamed.PlanLimitProvider as Plan
import unnamed.PlanFeatureItem
import unnamed.BillingPeriod as PlanTimePeriod
import unnamed.PlansTableItemsAdapter
import unnamed.SectionType
import unnamed.TablePlanItem

class PlansTableView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    fun interface PlanClickListener {
        fun onPlanClick(plan: Plan)
    }

    fun interface FeatureDescriptionClickListener {
        fun onFeatureDescriptionClick(planFeature: SectionType)
    }

    var planClickListener: PlanClickListener? = null

    /**
     * The setter hands each new listener to the adapter, so the rows pick it up without this view
     * handling row taps itself.
     */
    var featureDescriptionClickListener: FeatureDescriptionClickListener? = null
        set(value) {
            field = value
            plansTableItemsAdapter.setFeatureDescriptionClickListener(value)
        }

    private var plans: List<TablePlanItem>? = null
    private var plansFeatures: List<PlanFeatureItem>? = null
    var selectedPlanTime: PlanTimePeriod = PlanTimePeriod.Monthly


    /**
     * Created on first access, which happens in init when the adapter is attached to the list.
     */
    private val plansTableItemsAdapter: PlansTableItemsAdapter by lazy {
        PlansTableItemsAdapter()
    }

    private var flexContainer: FlexboxLayout

    private var plansRecyclerView: RecyclerView

    /**
     * Inflates without a parent, so the layout is attached to this view only once, by the addView
     * call at the end.
     */
    init {
        val plansTableRootView =
            LayoutInflater.from(context).inflate(R.layout.plans_table_layout, null, false)

        flexContainer = plansTableRootView.findViewById(R.id.flexContainerId)

        plansRecyclerView = plansTableRootView.
                findViewById<RecyclerView>(R.id.plansRecyclerId).apply {
            layoutManager = LinearLayoutManager(context)

            setHasFixedSize(true)

            adapter = plansTableItemsAdapter
        }

        addView(plansTableRootView)
    }

    /**
     * Needs both plans and plansFeatures to be set, because the non-null assertions throw
     * otherwise; setPlans sets both before calling here. Views are only appended, so clear is what
     * empties the header row first.
     */
    private fun populatePlans() {

        plans!!.forEach { plan ->

            if (plan.title.isNotEmpty()) {

                setupHeaderPlanWithTitle(plan)
            } else {

                val icon: ImageView = LayoutInflater.from(context).
                inflate(R.layout.plan_icon_layout, null, false) as ImageView

                icon.run {

                    setImageDrawable(plan.iconDrawable)
                    setOnClickListener {

                        planClickListener?.onPlanClick(plan.plan)
                    }
                }

                flexContainer.addView(icon)
            }
        }

        plansTableItemsAdapter.setPlans(plans!!, plansFeatures!!)
    }

    private fun setupHeaderPlanWithTitle(plan: TablePlanItem) {

        val headerContainer = LayoutInflater.from(context).inflate(
            R.layout.plan_header_layout,
            null,
            false
        ) as LinearLayoutCompat

        val titleView = headerContainer.findViewById<TextView>(R.id.headerTitleId)
        val headerViewContainer = headerContainer.findViewById<LinearLayoutCompat>(R.id.headerContainerId)
        val subtitleView = headerContainer.findViewById<TextView>(R.id.headerSubtitleId)


        // Only plans marked clickable respond to header taps, whereas icon views always report
        // taps.
        if (plan.isClickable) {

            headerContainer.setOnClickListener {

                planClickListener?.onPlanClick(plan.plan)
            }
        }

        titleView.text = plan.title
        subtitleView.text = plan.subtitle

        headerViewContainer.background =
            context.getDrawable(R.drawable.plan_header_background)

        // Compact layouts use a 90 by 50 dp header box and other layouts use 88 by 66 dp,
        // converted to pixels for the current screen.
        val planWidth = when(BillingUtils.isCompactLayout()) {

            true -> {
                ChainUiUtils.dpToPx(90, context)
            }

            false -> {
                ChainUiUtils.dpToPx(88, context)
            }
        }

        val planHeight = when(BillingUtils.isCompactLayout()) {

            true -> {
                ChainUiUtils.dpToPx(50, context)
            }

            false -> {
                ChainUiUtils.dpToPx(66, context)
            }
        }

        headerViewContainer.layoutParams = LinearLayoutCompat.LayoutParams(planWidth, planHeight)

        flexContainer.addView(headerContainer)
    }


    /**
     * Empties the adapter, redraws the list, and removes every header and icon from the flex row;
     * the stored plans and features remain.
     */
    fun clear() {

        plansTableItemsAdapter.clear()
        plansTableItemsAdapter.notifyDataSetChanged()
        flexContainer.removeAllViews()
    }

    fun setPlans(plans: List<TablePlanItem>, plansFeatures: List<PlanFeatureItem>) {

        this.plans = plans
        this.plansFeatures = plansFeatures

        // Logs the number of features received.
        Logger.log((this.plansFeatures?.size ?: 0).toString())

        populatePlans()
    }
}
