/*
 * Stand-in for MPAndroidChart's CandleData (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 */
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet> {

    public CandleData(CandleDataSet... dataSets) {
        super(dataSets);
    }
}
