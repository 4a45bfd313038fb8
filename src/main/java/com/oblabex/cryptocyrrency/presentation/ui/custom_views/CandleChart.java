/*
 * The coin detail's price chart: a Chart of the closes, or, in candlestick mode, a candle per
 * entry (green when it closed above its open, red below), scaled from the lowest low to the
 * highest high.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.oblabex.cryptocyrrency.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChartEntry;

public class CandleChart extends Chart {

    private List<ChartEntry> entries = new ArrayList<>();
    private boolean candlestick;
    private final Paint candlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CandleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The entries, oldest first; emptyPercent, timespan and updatedAt as in setChartData. */
    public void setData(List<ChartEntry> entries, float emptyPercent, long timespan, long updatedAt) {
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        List<Float> closes = new ArrayList<>();
        for (ChartEntry e : this.entries) closes.add(e.getClose());
        setChartData(closes, emptyPercent, timespan, updatedAt);
    }

    public boolean isCandlestick() {
        return candlestick;
    }

    /** Takes effect at the next redraw. */
    public void setCandlestick(boolean candlestick) {
        this.candlestick = candlestick;
    }

    public ChartEntry getCandle(int index) {
        return entries.get(index);
    }

    @Override
    public void redraw() {
        super.redraw();
        if (candlestick && !entries.isEmpty()) {
            minValue = Float.MAX_VALUE;
            maxValue = -Float.MAX_VALUE;
            for (ChartEntry e : entries) {
                minValue = Math.min(minValue, e.getLow());
                maxValue = Math.max(maxValue, e.getHigh());
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (!candlestick) {
            super.drawData(canvas);
            return;
        }
        float half = entries.size() > 1 ? (getWidth() - margin) / (entries.size() - 1) * 0.35f : 4f;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < entries.size(); i++) {
            ChartEntry e = entries.get(i);
            float x = indexToX(i, margin);
            candlePaint.setColor(getResources().getColor(e.getClose() >= e.getOpen()
                    ? R.color.percentage_gain : R.color.percentage_loss, getContext().getTheme()));
            candlePaint.setStrokeWidth(density);
            canvas.drawLine(x, valueToY(e.getHigh()), x, valueToY(e.getLow()), candlePaint);
            float top = valueToY(Math.max(e.getOpen(), e.getClose()));
            float bottom = valueToY(Math.min(e.getOpen(), e.getClose()));
            canvas.drawRect(x - half, top, x + half, Math.max(bottom, top + 1f), candlePaint);
        }
    }
}
