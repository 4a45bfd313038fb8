/*
 * The list adapter of a plan landing page's features: one row per FeatureItem with its icon,
 * title, description and, when it has one, its label. setItems replaces the rows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R

/**
 * Each holder looks up the four views of item_landing_feature once, and every bind fills them from
 * the list setItems last stored; the list starts empty, so nothing shows until setItems is called.
 */
class ProPlanState : RecyclerView.Adapter<ProPlanState.FeatureHolder>() {

    private var items: List<FeatureItem> = emptyList()

    class FeatureHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.featureIcon)
        val title: TextView = view.findViewById(R.id.featureTitle)
        val subTitle: TextView = view.findViewById(R.id.featureSubtitle)
        val label: TextView = view.findViewById(R.id.featureLabel)
    }

    fun setItems(items: List<FeatureItem>) {
        this.items = items
        // Without this call the list would keep showing the old rows; all rows are redrawn, since
        // no difference between the lists is worked out.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FeatureHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_landing_feature, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: FeatureHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageDrawable(item.icon)
        holder.title.text = item.title
        holder.subTitle.text = item.subTitle
        holder.label.text = item.label
        // Holders are reused, so visibility is set both ways on each bind; setting only GONE would
        // leave a label hidden for a later item that has one.
        holder.label.visibility = if (item.label == null) View.GONE else View.VISIBLE
    }
}
