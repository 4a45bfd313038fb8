/*
 * Feeds a RecyclerView with a table of action costs: a header row of localized labels at index 0,
 * followed by rows whose low, average and high prices are converted into the user's currency.
 * setItems must run before anything shows, and setExpanded switches the visible row count between
 * initialCount and visibleCount.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R

class ActionCostAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<ActionCostAdapter.ActionViewHolder>() {
    private var items: ArrayList<ActionCostItem> = ArrayList()
    /**
     * Rows shown while collapsed, header included, so six data rows.
     */
    private val initialCount = 7
    /**
     * Row limit when expanded; appendItems lowers it to items.size when the list is shorter.
     */
    private var visibleCount = 21
    private var expanded = false
    /**
     * Read once at construction and used only for formatting, while convertPrice reads the
     * preference again for the rate on each call.
     */
    private val currencyCode = Prefs.getCurrency()

    private fun setTextColors(holder: ActionViewHolder, color: Int) {
        holder.getActionView().setTextColor(color)
        holder.getLowView().setTextColor(color)
        holder.getAverageView().setTextColor(color)
        holder.getHighView().setTextColor(color)
    }

    /**
     * Parses the raw string, multiplies it by the current currency rate, then formats the result
     * for currencyCode.
     */
    private fun convertPrice(price: String?): String{
        val doublePrice = ChainUiUtils.parseDoubleSafe(price) * CurrencyRate.getRateFor(Prefs.getCurrency())
        return ChainUiUtils.formatCurrencyValue(doublePrice, currencyCode, true, false, false, false, 2)
    }

    private fun appendItems() {
        // Example: a header plus 12 data rows gives size 13, so visibleCount drops from 21 to 13.
        if (items.size < visibleCount) {
            visibleCount = items.size
        }
        // Copies rows initialCount through visibleCount minus one and appends them to the end of
        // items, while getItemCount still stops at visibleCount.
        val newItems = items.subList(minOf(initialCount, visibleCount), visibleCount)
        items.addAll(newItems)
    }

    private fun expandItems(){
        if (items.size <= 0) return
        expanded = true
        appendItems()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val view = LayoutInflater.from(parent.context)
                                .inflate(R.layout.ethereum_action_cost_item_layout, parent, false)
        return ActionViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        val item = items[position]
        // the first row is the header and shows its labels unconverted
        if (position == 0){
            setTextColors(holder, ColorUtils.getColor(activity, R.color.gray_light))
            holder.getActionView().text = item.action
            holder.getLowView().text = item.low
            holder.getAverageView().text = item.average
            holder.getHighView().text = item.high
            return
        }

        // Data rows set their color each time because a recycled holder may last have shown the
        // gray header.
        setTextColors(holder, ColorUtils.getColor(activity, R.color.colorText))
        holder.getActionView().text = item.action
        holder.getLowView().text = convertPrice(item.low)
        holder.getAverageView().text = convertPrice(item.average)
        holder.getHighView().text = convertPrice(item.high)
    }

    override fun getItemCount(): Int {
        if (items.isEmpty()) {
            return 0
        }

        // Example: a header plus 30 rows shows 7 rows collapsed and 21 expanded.
        return if (!expanded){
            minOf(initialCount, items.size)
        } else {
            visibleCount
        }
    }

    fun setItems(items: List<ActionCostItem>) {
        this.items.add(ActionCostItem(activity.getString(R.string.action),
                                          activity.getString(R.string.low_v2),
                                          activity.getString(R.string.average),
                                      activity.getString(R.string.gigh_v2)))
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Collapsing only clears the flag, so the next count falls back to initialCount without
     * touching items.
     */
    fun setExpanded(value: Boolean) {
        if (value){
            expandItems()
        } else {
            expanded = false
        }
        notifyDataSetChanged()
    }

    class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val actionView: TextView = itemView.findViewById(R.id.tvAction)
        private val lowView: TextView = itemView.findViewById(R.id.tvLow)
        private val averageView: TextView = itemView.findViewById(R.id.tvAverage)
        private val highView: TextView = itemView.findViewById(R.id.tvHigh)

        fun getActionView(): TextView = actionView
        fun getLowView(): TextView = lowView
        fun getAverageView(): TextView = averageView
        fun getHighView(): TextView = highView
    }
}
