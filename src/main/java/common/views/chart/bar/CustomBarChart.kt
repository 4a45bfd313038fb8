/*
 * Renders ChartData as a vertical stack of ChartBarView rows. Assigning mChartData clears all
 * children and adds one ChartBarView per item, each built with this layout's attrs; null data
 * leaves the layout empty.
 */
package common.views.chart.bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import unnamed.ChartBarView
import unnamed.ChartData

class CustomBarChart
    constructor(
        context: Context,
        val attrs: AttributeSet,
    ) : LinearLayout(context, attrs) {
        var mChartData: ChartData? = null
            set(value) {
                field = value
                render()
            }

        init {
            orientation = VERTICAL
        }

        private fun render() {
            removeAllViews()
            mChartData ?: return
            mChartData!!.items.forEach { item ->
                ChartBarView(context, attrs, item)
                    .run { addView(this) }
            }
        }
    }
