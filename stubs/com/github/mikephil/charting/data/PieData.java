/*
 * Stand-in for MPAndroidChart's PieData (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * A pie holds one data set.
 */
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
