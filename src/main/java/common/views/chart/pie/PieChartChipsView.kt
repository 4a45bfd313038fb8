/*
 * Lays out one chip per chart entry in centered, wrapping rows and mirrors the pie's selection.
 * Assigning mChartData rebuilds all chips in entry order, so a chip's child index equals its entry
 * index. A click reports that index to selectListener, and selectChip restores every chip's
 * resource colors before giving the chosen one its value color.
 */
package common.views.chart.pie

import android.content.Context
import android.util.AttributeSet
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import common.views.chart.pie.model.CustomPieChartData
import common.views.chart.pie.model.CustomPieChartDataEntry
import unnamed.ChipClickListener
import unnamed.ChipSelectListener
import unnamed.ChipView

class PieChartChipsView(context: Context, val attrs: AttributeSet) : FlexboxLayout(
    context,
    attrs
) {

    /**
     * Setting this, even to the same data, recreates all chips and selects the first.
     */
    internal var mChartData: CustomPieChartData? = null
        set(value) {
            field = value
            rebuildChips()
        }

    internal var selectListener: ChipSelectListener? = null

    init {
        this.flexDirection = FlexDirection.ROW
        this.flexWrap = FlexWrap.WRAP
        this.justifyContent = JustifyContent.CENTER
        this.alignItems = AlignItems.CENTER
    }

    fun clearChipSelection() {
        // Every child is expected to be a ChipView.
        childCount.also { count ->
            (0 until count).forEach { index ->
                (getChildAt(index) as ChipView?)?.applyResourceColors()
            }
        }
    }

    /**
     * getChildAt returns null for an out-of-range index, so an index with no chip only clears the
     * selection.
     */
    fun selectChip(index: Int) {
        clearChipSelection()
        (getChildAt(index) as ChipView?)?.applyColorValue()
    }

    private fun addChip(entry: CustomPieChartDataEntry) {
        val chip = ChipView(context, attrs)
        chip.bind(entry.color, entry.symbol, entry.percentage)
        chip.chipClickListener = object : ChipClickListener {
            override fun onChipClicked(chip: ChipView) {
                // The index is read at click time, so it follows the chip's current position.
                selectListener?.onChipSelected(this@PieChartChipsView.indexOfChild(chip))
            }
        }
        this.addView(chip)
    }

    private fun rebuildChips() {
        this.removeAllViews()

        mChartData?.entries?.forEach { entry ->
            addChip(entry)
        }
        selectChip(0)
    }
}
