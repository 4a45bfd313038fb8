/*
 * Stand-in for MPAndroidChart's ChartData (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * The data sets one chart shows, with the ranges the renderer scales by: x from the lowest to the
 * highest x, y per axis from the visible sets drawn against it (the other axis's sets when it
 * has none).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {

    protected final List<T> dataSets = new ArrayList<>();
    private ValueFormatter valueFormatter;

    public ChartData() {
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        this.dataSets.addAll(Arrays.asList(dataSets));
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    public int getDataSetCount() {
        return getDataSets().size();
    }

    public T getDataSetByIndex(int index) {
        return getDataSets().get(index);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : getDataSets()) count += set.getEntryCount();
        return count;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : getDataSets()) min = Math.min(min, set.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : getDataSets()) max = Math.max(max, set.getXMax());
        return max;
    }

    public float getYMin(YAxis.AxisDependency axis) {
        float min = yRange(axis, true);
        return min == Float.MAX_VALUE ? yRange(other(axis), true) : min;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        float max = yRange(axis, false);
        return max == -Float.MAX_VALUE ? yRange(other(axis), false) : max;
    }

    private static YAxis.AxisDependency other(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
    }

    private float yRange(YAxis.AxisDependency axis, boolean min) {
        float value = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (T set : getDataSets()) {
            if (!set.isVisible() || set.getAxisDependency() != axis || set.getEntryCount() == 0) continue;
            value = min ? Math.min(value, set.getYMin()) : Math.max(value, set.getYMax());
        }
        return value;
    }

    /** The entry a highlight points at: in its data set, the one nearest its x (and y). */
    public Entry getEntryForHighlight(Highlight h) {
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= getDataSetCount()) return null;
        return getDataSetByIndex(h.getDataSetIndex()).getEntryForXValue(h.getX(), h.getY());
    }
}
