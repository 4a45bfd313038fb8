/*
 * The coin screen's price chart: the line of Chart through the closes, or, in candlestick mode,
 * one candle per entry (a wick from low to high and a body from open to close, green when the
 * close is not below the open, red otherwise) with the axis spanning the lows and highs.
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

    private List<ChartEntry> candles = new ArrayList<>();
    private boolean candlestick;
    private final Paint gainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CandleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        gainPaint.setColor(getResources().getColor(R.color.percentage_gain, context.getTheme()));
        gainPaint.setStrokeWidth(density);
        lossPaint.setColor(getResources().getColor(R.color.percentage_loss, context.getTheme()));
        lossPaint.setStrokeWidth(density);
    }

    /** The entries (oldest first), drawn over timespan milliseconds ending at updatedAt. */
    public void setData(List<ChartEntry> entries, float emptyPercent, long timespan, long updatedAt) {
        candles = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        List<Float> closes = new ArrayList<>();
        for (ChartEntry entry : candles) {
            closes.add(entry.getClose());
        }
        setChartData(closes, emptyPercent, timespan, updatedAt);
    }

    public ChartEntry getCandle(int index) {
        return candles.get(index);
    }

    public boolean isCandlestick() {
        return candlestick;
    }

    public void setCandlestick(boolean candlestick) {
        this.candlestick = candlestick;
        redraw();
    }

    @Override
    public void redraw() {
        super.redraw();
        if (candlestick && !candles.isEmpty()) {
            minValue = Float.MAX_VALUE;
            maxValue = -Float.MAX_VALUE;
            for (ChartEntry candle : candles) {
                minValue = Math.min(minValue, candle.getLow());
                maxValue = Math.max(maxValue, candle.getHigh());
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (!candlestick) {
            super.drawData(canvas);
            return;
        }
        float step = candles.size() > 1 ? (getWidth() - margin) / (candles.size() - 1) : getWidth() - margin;
        float halfBody = Math.max(1f, step * 0.35f);
        for (int i = 0; i < candles.size(); i++) {
            ChartEntry candle = candles.get(i);
            Paint paint = candle.getClose() >= candle.getOpen() ? gainPaint : lossPaint;
            float x = indexToX(i, margin);
            canvas.drawLine(x, valueToY(candle.getHigh()), x, valueToY(candle.getLow()), paint);
            float top = valueToY(Math.max(candle.getOpen(), candle.getClose()));
            float bottom = valueToY(Math.min(candle.getOpen(), candle.getClose()));
            canvas.drawRect(x - halfBody, top, x + halfBody, Math.max(bottom, top + 1), paint);
        }
    }
}
