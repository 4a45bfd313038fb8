/*
 * The market-cap chart of the market analysis: the cap line of Chart, plus up to two series to
 * compare it with (gold and the S&P 500), each drawn over the same width in its own colour and
 * scaled to its own range, so the shapes can be compared while the axis stays the cap's.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.Collections;
import java.util.List;

import unnamed.MarketData;

public class CompareChart extends Chart {

    private List<Float> compare1;
    private List<Float> compare2;
    private final Paint compare1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint compare2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompareChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        compare1Paint.setStyle(Paint.Style.STROKE);
        compare1Paint.setStrokeWidth(1.5f * density);
        compare1Paint.setColor(getResources().getColor(android.R.color.holo_orange_dark, context.getTheme()));
        compare2Paint.set(compare1Paint);
        compare2Paint.setColor(getResources().getColor(android.R.color.holo_green_dark, context.getTheme()));
    }

    /** The cap values, over timespan milliseconds ending at updatedAt, with no empty share. */
    public void setChartData(List<Float> values, long timespan, long updatedAt) {
        setChartData(values, 0, timespan, updatedAt);
    }

    /** The first series to compare with; null removes it. */
    public void setCompareData1(MarketData data) {
        compare1 = data == null ? null : data.getCapValues();
        invalidate();
    }

    public void setCompareData2(MarketData data) {
        compare2 = data == null ? null : data.getCapValues();
        invalidate();
    }

    public void clearCompareData1() {
        setCompareData1(null);
    }

    public void clearCompareData2() {
        setCompareData2(null);
    }

    @Override
    protected void drawData(Canvas canvas) {
        super.drawData(canvas);
        drawCompare(canvas, compare1, compare1Paint);
        drawCompare(canvas, compare2, compare2Paint);
    }

    private void drawCompare(Canvas canvas, List<Float> values, Paint paint) {
        if (values == null || values.size() < 2) return;
        float min = Collections.min(values);
        float max = Collections.max(values);
        Path path = new Path();
        for (int i = 0; i < values.size(); i++) {
            float x = (getWidth() - margin) / (values.size() - 1) * i + margin;
            float y = max == min ? getHeight() / 2f : getHeight() - (values.get(i) - min) / (max - min) * getHeight();
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }
}
