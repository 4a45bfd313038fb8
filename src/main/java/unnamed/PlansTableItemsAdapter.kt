/*
 * The feature rows of the plans comparison table. Each row shows the feature's title (tapping it
 * tells the feature-description listener which section it is) and under it one cell per plan
 * column, as wide as the plan headers: what the plan offers of the feature, or a dash.
 */
package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R
import common.views.table.plans_table.PlansTableView

class PlansTableItemsAdapter : RecyclerView.Adapter<PlansTableItemsAdapter.RowHolder>() {

    private var plans: List<TablePlanItem> = emptyList()
    private var features: List<PlanFeatureItem> = emptyList()
    private var featureDescriptionClickListener: PlansTableView.FeatureDescriptionClickListener? = null

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.featureRowTitle)
        val cells: LinearLayout = view.findViewById(R.id.featureRowCells)
    }

    fun setFeatureDescriptionClickListener(listener: PlansTableView.FeatureDescriptionClickListener?) {
        featureDescriptionClickListener = listener
    }

    fun setPlans(plans: List<TablePlanItem>, features: List<PlanFeatureItem>) {
        this.plans = plans
        this.features = features
        notifyDataSetChanged()
    }

    fun clear() {
        plans = emptyList()
        features = emptyList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plans_table_row, parent, false))

    override fun getItemCount() = features.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val feature = features[position]
        val context = holder.itemView.context
        holder.title.setText(feature.title)
        holder.title.setOnClickListener {
            featureDescriptionClickListener?.onFeatureDescriptionClick(feature.section)
        }
        val cellWidth = ((if (BillingUtils.isCompactLayout()) 90 else 88) * context.resources.displayMetrics.density).toInt()
        holder.cells.removeAllViews()
        plans.forEach { plan ->
            val cell = TextView(context)
            cell.gravity = Gravity.CENTER
            cell.text = feature.valueFor(plan.plan) ?: "\u2014"
            holder.cells.addView(cell, LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
