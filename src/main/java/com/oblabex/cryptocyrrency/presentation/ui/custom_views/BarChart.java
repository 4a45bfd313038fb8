/*
 * The coin screen's volume chart: one bar per entry from the bottom up to its volume, on an axis
 * from 0 to the highest volume, laid out like the price chart above it (same empty share and
 * spacing) so a touch picks the same index in both.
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

    /** The entries' volumes (oldest first), over timespan milliseconds ending at updatedAt. */
    public void setData(List<ChartEntry> entries, float emptyPercent, long timespan, long updatedAt) {
        List<Float> volumes = new ArrayList<>();
        if (entries != null) {
            for (ChartEntry entry : entries) {
                volumes.add(entry.getVolume());
            }
        }
        setChartData(volumes, emptyPercent, timespan, updatedAt);
    }

    @Override
    public void redraw() {
        super.redraw();
        minValue = 0;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float step = totals.size() > 1 ? (getWidth() - margin) / (totals.size() - 1) : getWidth() - margin;
        float halfBar = Math.max(0.5f, step * 0.35f);
        for (int i = 0; i < totals.size(); i++) {
            float x = indexToX(i, margin);
            canvas.drawRect(x - halfBar, valueToY(totals.get(i)), x + halfBar, getHeight(), fillPaint);
        }
    }
}
