/*
 * One row of a CustomBarChart: the name, a bar whose length is the share relative to the largest
 * share in the chart, and the share in percent with two decimals.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.oblabex.cryptocyrrency.R
import java.util.Locale

class ChartBarView(context: Context, attrs: AttributeSet?, item: CoinShare) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        View.inflate(context, R.layout.view_chart_bar, this)
        findViewById<TextView>(R.id.bar_name).text = item.name
        findViewById<TextView>(R.id.bar_percent).text = String.format(Locale.getDefault(), "%.2f%%", item.share)
        // The bar and the space after it split the track by weight, so the largest share fills it.
        val max = if (item.maxShare > 0f) item.maxShare else item.share
        (findViewById<View>(R.id.bar_fill).layoutParams as LayoutParams).weight = item.share.coerceAtMost(max)
        (findViewById<View>(R.id.bar_rest).layoutParams as LayoutParams).weight = max - item.share.coerceAtMost(max)
    }
}
