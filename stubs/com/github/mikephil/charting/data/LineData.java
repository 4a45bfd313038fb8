/*
 * Stand-in for MPAndroidChart's LineData (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
