/*
 * Stand-in for MPAndroidChart's BarData (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * Bar data with the width of a bar, in x units.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
