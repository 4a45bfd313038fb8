/*
 * Draws a donut chart of percentage entries. A second pie sits inside its hole, takes no touches
 * and shows only the selected slice in a blended color. An overlay shows the value, percent, icon
 * and name of that slice. setChartData builds the outer data set, hands the data and a chip
 * listener to chipsView, and highlights a slice; the selection listener then syncs the chips and
 * calls showSelectedEntry, which fills the overlay and rebuilds the inner ring. Clearing a
 * selection blanks the overlay and turns every inner slice transparent, and only chartData is kept
 * across saved state.
 */
package common.views.chart.pie

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.oblabex.cryptocyrrency.R
import common.views.chart.pie.model.CustomPieChartData
import java.math.BigDecimal
import java.math.RoundingMode
import unnamed.ChipSelectListener
import unnamed.ColorBlender

class CustomPieChart(context: Context, val attrs: AttributeSet) : PieChart(context, attrs) {
    private val overlayView: View
    private val valueText: TextView
    private val percentText: TextView
    private val iconView: ImageView
    private val descriptionText: TextView
    // Second chart drawn inside the hole; only the selected slice gets a translucent color there.
    private val innerChart: PieChart = PieChart(context, attrs)
    /**
     * Source of every slice, chip and overlay text; showSelectedEntry and setValueTextVisibility
     * require it to be set once any slice is selected.
     */
    private var chartData: CustomPieChartData? = null
    private var valueTextVisible: Boolean = true
    var mChartValueSelectListener: OnChartValueSelectedListener? = null

    var chipsView: PieChartChipsView? = null

    /**
     * Index of the current highlight, read from its x value, which setChartData and the chip
     * listener set to the entry index: highlightValue(2f, 0, true) gives 2, and with no highlight
     * it falls back to 0.
     */
    private val highlightedIndexProvider = {
        this.highlighted?.let { it[0].x.toInt() } ?: 0
    }

    init {
        setSaveEnabled(true)
        animateXY(500, 500)

        innerChart.layoutParams = LayoutParams(width, height)
        addView(innerChart)

        overlayView = View.inflate(context, R.layout.overlay, null)
        overlayView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        valueText = overlayView.findViewById(R.id.value)
        percentText = overlayView.findViewById(R.id.percent)
        iconView = overlayView.findViewById(R.id.icon)
        descriptionText = overlayView.findViewById(R.id.description)

        rotationAngle = 135f
        innerChart.rotationAngle = 135f

        setHoleColor(Color.TRANSPARENT)

        legend.isEnabled = false
        innerChart.legend.isEnabled = legend.isEnabled

        description.isEnabled = false
        innerChart.description.isEnabled = description.isEnabled

        isRotationEnabled = false
        innerChart.isRotationEnabled = isRotationEnabled

        setDrawEntryLabels(false)
        innerChart.setDrawEntryLabels(isDrawEntryLabelsEnabled)

        holeRadius = 95f
        // The inner hole is 15 percentage points of radius smaller than the outer one (80 against
        // 95).
        innerChart.holeRadius = holeRadius - 15f

        innerChart.setNoDataText(null)

        setTouchEnabled(true)
        // Only the outer chart takes touches, so it owns the selection and the inner chart just
        // mirrors it.
        innerChart.setTouchEnabled(false)

        setDrawRoundedSlices(false)
        innerChart.setDrawRoundedSlices(false)

        chartData?.also { setChartData(it) }

        // Fires for taps and for highlightValue calls made with the listener flag, which
        // setChartData and the chip listener both use.
        setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(entry: Entry?, h: Highlight?) {
                mChartValueSelectListener?.onValueSelected(entry, h)

                h?.x
                chipsView?.selectChip(highlightedIndexProvider.invoke())
                showSelectedEntry()
            }

            override fun onNothingSelected() {
                mChartValueSelectListener?.onNothingSelected()
                chipsView?.clearChipSelection()
                // Keeps the inner ring's slices but makes them transparent, after blanking the
                // overlay texts.
                rebuildChart()
            }
        })
    }

    /**
     * Also resets the overlay so no details of a dropped slice stay visible.
     */
    override fun clear() {
        super.clear()
        innerChart.clear()

        valueText.text = ""
        percentText.text = ""
        iconView.visibility = View.GONE
        descriptionText.text = ""
    }

    /**
     * A View can have only one parent, so the overlay is detached from any earlier parent before
     * being added again on each attach; the chart's parent must be a ViewGroup.
     */
    override fun onAttachedToWindow() {
        // The overlay with the selection details goes into the parent, behind the chart.
        (overlayView.parent as? ViewGroup)?.removeView(overlayView)
        (this.parent as ViewGroup).addView(overlayView, 0)
        super.onAttachedToWindow()
    }

    override fun invalidate() {
        super.invalidate()
        innerChart.invalidate()
    }

    /**
     * Only this view's own state is frozen, not the inner chart's; the inner ring is rebuilt from
     * chartData on restore instead.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    /**
     * Without data the plain superclass state is returned, which onRestoreInstanceState recognizes
     * because it is not a SavedState.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        return chartData?.let {
            SavedState(superState, it)
        } ?: superState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)

        // This re-runs the default highlight of setChartData; the previously selected index is not
        // stored.
        setChartData(state.chartData)
    }

    /**
     * chipsView receives the data and the chip listener only here, so it has to be assigned before
     * this call to stay in sync.
     */
    fun setChartData(chartData: CustomPieChartData) {
        this.chartData = chartData

        // Slices are sized by percentage; formattedValue only appears in the overlay.
        val entries = chartData.entries.map { entry ->
            PieEntry(entry.percentage, entry.name)
        }

        val colors = chartData.entries.map { it.color }

        val dataSet = PieDataSet(entries, "")
        dataSet.setSliceSpace(5f)
        dataSet.setDrawValues(false)
        dataSet.setSelectionShift(5f)
        dataSet.colors = colors

        val pieData = PieData(dataSet)
        pieData.setValueFormatter(PercentFormatter())

        this.data = pieData
        invalidate()

        chipsView?.also { view ->
            view.mChartData = chartData
            view.selectListener = object : ChipSelectListener  {
                override fun onChipSelected(index: Int) {
                    // The chip's child index equals the entry index, which is also the slice's x
                    // in the highlight.
                    this@CustomPieChart.highlightValue(index.toFloat(), 0, true)
                }
            }
        }
        // The largest slice is highlighted by its index with the listener called, so a slice is
        // selected as soon as data arrives.
        if (entries.isEmpty()) return
        val entry = dataSet.getEntryForXValue(dataSet.xMax, dataSet.yMax)
        val index = dataSet.getEntryIndex(entry)
        highlightValue(index.toFloat(), 0, true)
        showSelectedEntry()
    }

    override fun setHoleColor(color: Int) {
        super.setHoleColor(color)
        innerChart.setHoleColor(color)
    }

    /**
     * The text is rewritten only while a slice is shown, seen by a non-empty value text since
     * clear and rebuildChart blank it; otherwise only the flag changes for the next selection.
     */
    fun setValueTextVisibility(isValueVisible: Boolean) {
        valueTextVisible = isValueVisible
        if (valueText.text.isNotEmpty()) {
            if (isValueVisible) {
                valueText.text = chartData!!.entries[highlightedIndexProvider.invoke()].formattedValue
            } else {
                valueText.text = "---"
            }
        }
    }

    private fun showSelectedEntry() {
        chartData!!.entries[highlightedIndexProvider.invoke()].also { entry ->
            valueText.text = if (valueTextVisible) entry.formattedValue else "---"
            // The float goes through its string form so the printed digits are kept, then
            // truncated: 12.345f becomes "12.345", then "12.34%".
            percentText.text = BigDecimal(entry.percentage.toString()).setScale(2, RoundingMode.FLOOR).toString() + "%"

            if (entry.iconUrl.isNotEmpty()) {
                iconView.visibility = View.VISIBLE

                Glide.with(iconView.context)
                    .load(entry.iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(iconView)
            } else {
                iconView.visibility = View.GONE
            }

            descriptionText.text = entry.name
            // The inner ring repeats every slice with the same percentages and slice spacing so
            // its slices line up with the outer chart.
            val entries = chartData?.entries?.map {  PieEntry(it.percentage) }
            val colors = chartData?.entries?.map {  it.color }

            val dataSet = PieDataSet(entries, "")
            dataSet.setSliceSpace(5f)
            dataSet.setDrawValues(data.dataSet.isDrawValuesEnabled)

            dataSet.colors = colors?.mapIndexed { index, color ->
                if (index == highlightedIndexProvider.invoke()) ColorBlender.blend(color!!, 40) else 0
            }

            val pieData = PieData(dataSet)
            pieData.setValueFormatter(PercentFormatter())

            innerChart.data = pieData
            innerChart.invalidate()
        }
    }

    private fun rebuildChart() {
        valueText.text = ""
        percentText.text = ""
        iconView.visibility = View.GONE
        descriptionText.text = ""

        data?.dataSet?.also {
            val entries = chartData?.entries?.map {  PieEntry(it.percentage) }

            val dataSet = PieDataSet(entries, "")
            dataSet.setSliceSpace(5f)
            dataSet.setDrawValues(data.dataSet.isDrawValuesEnabled)
            // One transparent color per entry, so 3 entries give [0, 0, 0] and the ring keeps its
            // slices but shows none.
            dataSet.colors =  (1..(chartData?.entries?.size!!)).map { 0 }

            val pieData = PieData(dataSet)
            pieData.setValueFormatter(PercentFormatter())

            innerChart.data = pieData
            innerChart.invalidate()
        }
    }

    /**
     * Holds the superclass state and chartData; writeToParcel and createFromParcel must keep the
     * same order, superclass state first and chart data second.
     */
    class SavedState : BaseSavedState {
        private val parcelState: Parcelable?
        val chartData: CustomPieChartData

        constructor(state: Parcelable?, chartData: CustomPieChartData): super(state) {
            parcelState = state
            this.chartData = chartData
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(parcelState, flags)
            chartData.writeToParcel(parcel, flags)
        }

        class SavedStateCreator : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                // Read with this class's loader so the class of the nested state can be found.
                val parcelableState = parcel.readParcelable<Parcelable>(SavedState::class.java.classLoader)
                val chartData = CustomPieChartData.CREATOR.createFromParcel(parcel)
                return SavedState(parcelableState, chartData)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
             * mechanism looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
        }
    }
}
