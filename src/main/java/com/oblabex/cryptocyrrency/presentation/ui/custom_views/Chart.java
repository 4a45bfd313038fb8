/*
 * The app's own line chart view: one series of values drawn left to right as a line with the area
 * under it filled. An empty share at the left (the part of the timescale the data does not cover)
 * becomes a margin in pixels that the line starts after. A selected index gets a vertical line and
 * a point. While there are no values a flat skeleton line shows. The values are spread over
 * timespan milliseconds ending at the update time, which touch handlers read to date a point.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.oblabex.cryptocyrrency.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chart extends View {

    protected List<Float> totals = new ArrayList<>();
    protected float minValue;
    protected float maxValue;
    /** Pixels left empty at the left; the first value is drawn there. */
    protected float margin;
    private float emptyPercent;
    protected int selectedIndex = -1;
    protected long lastUpdate;
    protected long timespanMs;

    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint selectionLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint outerPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint innerPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint skeletonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.graphic_filling_color, context.getTheme()));
        selectionLinePaint.setStyle(Paint.Style.STROKE);
        selectionLinePaint.setStrokeWidth(density);
        selectionLinePaint.setColor(getResources().getColor(R.color.chart_selection_line, context.getTheme()));
        outerPointPaint.setColor(getResources().getColor(R.color.chart_point_outer, context.getTheme()));
        skeletonPaint.setStyle(Paint.Style.STROKE);
        skeletonPaint.setStrokeWidth(2 * density);
        setLineColor(getResources().getColor(R.color.graphic_curve_color, context.getTheme()));
        setSkeletonColor(getResources().getColor(R.color.graphic_filling_color, context.getTheme()));
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        innerPointPaint.setColor(color);
    }

    public void setSkeletonColor(int color) {
        skeletonPaint.setColor(color);
    }

    /**
     * Shows values (oldest first). emptyPercent of the width stays empty at the left; timespan
     * is how many milliseconds the values cover, ending at updatedAt.
     */
    public void setChartData(List<Float> values, float emptyPercent, long timespan, long updatedAt) {
        totals = values == null ? new ArrayList<>() : new ArrayList<>(values);
        this.emptyPercent = emptyPercent;
        timespanMs = timespan;
        lastUpdate = updatedAt;
        selectedIndex = -1;
        redraw();
    }

    /** Recomputes the range and the margin from the values, then draws again. */
    public void redraw() {
        if (totals.isEmpty()) {
            minValue = maxValue = 0;
        } else {
            minValue = Collections.min(totals);
            maxValue = Collections.max(totals);
        }
        margin = getWidth() * emptyPercent / 100f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        margin = w * emptyPercent / 100f;
    }

    public float getMin() {
        return minValue;
    }

    public float getMax() {
        return maxValue;
    }

    public int getSize() {
        return totals.size();
    }

    public float getSkipPx() {
        return margin;
    }

    public float getValueAt(int index) {
        return totals.get(index);
    }

    public long getLastUpdatedMs() {
        return lastUpdate;
    }

    public long getActualTimespanMs() {
        return timespanMs;
    }

    /** The index of the value drawn nearest to x. */
    public int getIndexAt(float x) {
        if (totals.size() <= 1) return 0;
        int index = Math.round((x - margin) / ((getWidth() - margin) / (totals.size() - 1)));
        return Math.max(0, Math.min(totals.size() - 1, index));
    }

    public void highlight(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void clearHighlight() {
        highlight(-1);
    }

    protected float indexToX(int index, float margin) {
        if (totals.size() <= 1) return margin;
        return (getWidth() - margin) / (totals.size() - 1) * index + margin;
    }

    protected float valueToY(float value) {
        if (maxValue == minValue) return getHeight() / 2f;
        return getHeight() - (value - minValue) / (maxValue - minValue) * getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totals.isEmpty()) {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, skeletonPaint);
            return;
        }
        drawData(canvas);
        drawSelection(canvas);
    }

    /** The line through the values and the filled area under it. */
    protected void drawData(Canvas canvas) {
        Path line = new Path();
        for (int i = 0; i < totals.size(); i++) {
            float x = indexToX(i, margin);
            float y = valueToY(totals.get(i));
            if (i == 0) line.moveTo(x, y);
            else line.lineTo(x, y);
        }
        Path fill = new Path(line);
        fill.lineTo(indexToX(totals.size() - 1, margin), getHeight());
        fill.lineTo(margin, getHeight());
        fill.close();
        canvas.drawPath(fill, fillPaint);
        canvas.drawPath(line, linePaint);
    }

    /** The vertical line and the point at the selected index. */
    protected void drawSelection(Canvas canvas) {
        if (selectedIndex < 0 || selectedIndex >= totals.size()) return;
        float density = getResources().getDisplayMetrics().density;
        float x = indexToX(selectedIndex, margin);
        float y = valueToY(totals.get(selectedIndex));
        canvas.drawLine(x, 0, x, getHeight(), selectionLinePaint);
        canvas.drawCircle(x, y, 4 * density, outerPointPaint);
        canvas.drawCircle(x, y, 2 * density, innerPointPaint);
    }
}
