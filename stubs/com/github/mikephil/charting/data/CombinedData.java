/*
 * Stand-in for MPAndroidChart's CombinedData (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * Line, bar and candle data drawn in one chart; its data sets are those of all three, bars first,
 * then candles, then lines.
 */
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private LineData lineData;
    private BarData barData;
    private CandleData candleData;

    public void setData(LineData data) {
        lineData = data;
        collect();
    }

    public void setData(BarData data) {
        barData = data;
        collect();
    }

    public void setData(CandleData data) {
        candleData = data;
        collect();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    public CandleData getCandleData() {
        return candleData;
    }

    private void collect() {
        dataSets.clear();
        if (barData != null) dataSets.addAll(barData.getDataSets());
        if (candleData != null) dataSets.addAll(candleData.getDataSets());
        if (lineData != null) dataSets.addAll(lineData.getDataSets());
    }
}
