/*
 * Stand-in for MPAndroidChart's CombinedChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * Bars, candles and lines in one chart, drawn in the order set by setDrawOrder.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

/**
 * Only bars, lines and candles can be ordered and drawn here, in that order by default; the
 * library's CombinedChart also has bubble and scatter layers in its draw order.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        BAR, LINE, CANDLE
    }

    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.LINE, DrawOrder.CANDLE};

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) drawOrder = order;
    }

    public LineData getLineData() {
        return getData() == null ? null : getData().getLineData();
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (DrawOrder order : drawOrder) {
            switch (order) {
                case BAR:
                    drawBars(canvas, getData().getBarData());
                    break;
                case CANDLE:
                    drawCandles(canvas, getData().getCandleData());
                    break;
                case LINE:
                    drawLines(canvas, getData().getLineData());
                    break;
            }
        }
    }
}
