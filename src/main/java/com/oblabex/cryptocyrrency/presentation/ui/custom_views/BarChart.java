/*
 * The coin detail's volume chart: a bar per entry's volume, growing from the bottom, scaled from
 * zero to the largest volume.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChartEntry;

public class BarChart extends Chart {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The entries' volumes, oldest first; emptyPercent, timespan and updatedAt as in setChartData. */
    public void setData(List<ChartEntry> entries, float emptyPercent, long timespan, long updatedAt) {
        List<Float> volumes = new ArrayList<>();
        if (entries != null) for (ChartEntry e : entries) volumes.add(e.getVolume());
        setChartData(volumes, emptyPercent, timespan, updatedAt);
    }

    @Override
    public void redraw() {
        super.redraw();
        minValue = Math.min(0f, minValue);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = totals.size() > 1 ? (getWidth() - margin) / (totals.size() - 1) * 0.35f : 4f;
        for (int i = 0; i < totals.size(); i++) {
            float x = indexToX(i, margin);
            canvas.drawRect(x - half, valueToY(totals.get(i)), x + half, getHeight(), fillPaint);
        }
    }
}
