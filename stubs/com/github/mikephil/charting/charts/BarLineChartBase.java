/*
 * Stand-in for MPAndroidChart's BarLineChartBase (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * The base of the charts with an x axis and two y axes. It scales the data into the area left
 * by the axis labels (x from the lowest to the highest x, half a step of room at each end; y per
 * axis from its data with 10% room, or its fixed minimum and maximum), then through the touch
 * matrix, which dragging moves and pinching zooms horizontally, telling the gesture listener. It
 * draws plain bars, candles and lines, the axes' limit lines and labels, and a line at the
 * highlighted value; a tap highlights the nearest value of the first data set.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    /**
     * The pinch-zoom flag is stored and read back, but the touch handling never reads it. In
     * MPAndroidChart it decides whether a pinch scales both axes together or each axis on its own.
     */
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private OnChartGestureListener gestureListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float xMin, xMax;
    /** The y range of the left and the right axis, worked out once a drawing. */
    private float[] leftRange = {0f, 1f}, rightRange = {0f, 1f};
    private ChartGesture gesture = ChartGesture.NONE;
    private float downX, lastX, lastSpan;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * In MPAndroidChart this turns scaling on for both axes. This stub only zooms horizontally, so
     * y never scales either way.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /** Undoes all zooming and dragging. */
    public void fitScreen() {
        viewPortHandler.getMatrixTouch().reset();
        invalidate();
    }

    // --- scaling ---

    private void computeGeometry() {
        float labelWidth = textPaint.measureText("0000000") + 4 * density;
        float labelHeight = textPaint.getTextSize() + 4 * density;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean bottom = xAxis.getPosition() != XAxis.XAxisPosition.TOP;
        viewPortHandler.getContentRect().set(
                axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? labelWidth : 4 * density,
                xLabels && !bottom ? labelHeight : 4 * density,
                getWidth() - (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? labelWidth : 4 * density),
                getHeight() - (xLabels && bottom ? labelHeight : 4 * density));
        xMin = getData().getXMin() - 0.5f;
        xMax = getData().getXMax() + 0.5f;
        leftRange = yRange(axisLeft);
        rightRange = yRange(axisRight);
    }

    /** The lowest and highest value shown on an axis. */
    private float[] yRange(YAxis axis) {
        float min = getData().getYMin(axis.getAxisDependency());
        float max = getData().getYMax(axis.getAxisDependency());
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        float room = (max - min) * 0.1f;
        if (room == 0f) room = Math.max(1f, Math.abs(max) * 0.1f);
        float lo = axis.resolveMinimum(min - room);
        float hi = axis.resolveMaximum(max + room);
        return new float[]{lo, hi > lo ? hi : lo + 1f};
    }

    private float[] range(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
    }

    protected float xToPixel(float x) {
        RectF c = viewPortHandler.getContentRect();
        float[] p = {c.left + (x - xMin) / (xMax - xMin) * c.width(), 0f};
        viewPortHandler.getMatrixTouch().mapPoints(p);
        return p[0];
    }

    protected float pixelToX(float px) {
        RectF c = viewPortHandler.getContentRect();
        Matrix inverse = new Matrix();
        viewPortHandler.getMatrixTouch().invert(inverse);
        float[] p = {px, 0f};
        inverse.mapPoints(p);
        return xMin + (p[0] - c.left) / c.width() * (xMax - xMin);
    }

    protected float yToPixel(float y, YAxis.AxisDependency dependency) {
        RectF c = viewPortHandler.getContentRect();
        float[] range = range(dependency);
        return c.bottom - (y - range[0]) / (range[1] - range[0]) * c.height();
    }

    /** The width in pixels of one x step. */
    protected float xStep() {
        return Math.abs(xToPixel(1f) - xToPixel(0f));
    }

    // --- drawing ---

    @Override
    protected void drawChart(Canvas canvas) {
        // Neither the legend, the description, the axes' grid lines nor the values' texts are
        // drawn here, unlike MPAndroidChart, which draws all of them by default.
        computeGeometry();
        RectF c = viewPortHandler.getContentRect();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }
        int saved = canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);
        drawHighlightLine(canvas);
        canvas.restoreToCount(saved);
        drawYLabels(canvas, axisLeft, true);
        drawYLabels(canvas, axisRight, false);
        drawXLabels(canvas);
    }

    /** Draws the data sets; each chart type draws its own kinds. */
    protected abstract void drawData(Canvas canvas);

    protected void drawBars(Canvas canvas, BarData data) {
        if (data == null) return;
        paint.setStyle(Paint.Style.FILL);
        float half = data.getBarWidth() / 2f;
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            YAxis.AxisDependency dep = set.getAxisDependency();
            // Bars grow from zero, or from the bottom when the axis starts above zero.
            float base = yToPixel(Math.max(0f, range(dep)[0]), dep);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float y = yToPixel(e.getY(), dep);
                paint.setColor(set.getColor(i));
                canvas.drawRect(xToPixel(e.getX() - half), Math.min(base, y), xToPixel(e.getX() + half), Math.max(base, y), paint);
            }
        }
    }

    protected void drawCandles(Canvas canvas, CandleData data) {
        if (data == null) return;
        float half = xStep() * 0.4f;
        for (CandleDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            YAxis.AxisDependency dep = set.getAxisDependency();
            for (CandleEntry e : set.getEntries()) {
                float x = xToPixel(e.getX());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.getShadowWidth() * density);
                paint.setColor(set.getShadowColor(e));
                canvas.drawLine(x, yToPixel(e.getHigh(), dep), x, yToPixel(e.getLow(), dep), paint);
                paint.setStrokeWidth(density);
                paint.setStyle(set.getCandleStyle(e));
                paint.setColor(set.getCandleColor(e));
                float top = yToPixel(Math.max(e.getOpen(), e.getClose()), dep);
                float bottom = yToPixel(Math.min(e.getOpen(), e.getClose()), dep);
                canvas.drawRect(x - half, top, x + half, Math.max(bottom, top + 1f), paint);
            }
        }
    }

    protected void drawLines(Canvas canvas, LineData data) {
        if (data == null) return;
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY(), set.getAxisDependency());
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                for (Entry e : set.getEntries()) {
                    canvas.drawCircle(xToPixel(e.getX()), yToPixel(e.getY(), set.getAxisDependency()), 2 * density, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        RectF c = viewPortHandler.getContentRect();
        for (LimitLine line : axis.getLimitLines()) {
            float y = yToPixel(line.getLimit(), axis.getAxisDependency());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * density);
            paint.setPathEffect(line.getDashPathEffect());
            Path path = new Path();
            path.moveTo(c.left, y);
            path.lineTo(c.right, y);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            if (line.getLabel() == null || line.getLabel().isEmpty()) continue;
            Paint label = new Paint(textPaint);
            label.setColor(line.getTextColor());
            label.setTextSize(line.getTextSize() * density);
            boolean right = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    || line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP;
            label.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(line.getLabel(), right ? c.right - 2 * density : c.left + 2 * density,
                    top ? y - 2 * density : y + label.getTextSize(), label);
        }
    }

    private void drawHighlightLine(Canvas canvas) {
        Highlight[] highlighted = getHighlighted();
        if (highlighted == null) return;
        RectF c = viewPortHandler.getContentRect();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        // The colour is fixed to the library's default highlight colour, ignoring any colour a
        // data set sets. A bar gets a line like every other kind, unlike MPAndroidChart, which
        // shades the highlighted bar.
        paint.setColor(Color.rgb(255, 187, 115));
        for (Highlight h : highlighted) {
            float x = xToPixel(h.getX());
            canvas.drawLine(x, c.top, x, c.bottom, paint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        RectF c = viewPortHandler.getContentRect();
        float[] range = range(axis.getAxisDependency());
        Paint p = new Paint(textPaint);
        p.setColor(axis.getTextColor());
        p.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            // Labels split the range into equal parts from its lowest to its highest value, unlike
            // MPAndroidChart, which rounds them to tidy intervals.
            float value = range[0] + (range[1] - range[0]) * i / (count - 1);
            float y = yToPixel(value, axis.getAxisDependency()) + p.getTextSize() / 3f;
            canvas.drawText(axis.getFormattedLabel(value), left ? c.left - 2 * density : c.right + 2 * density,
                    Math.max(p.getTextSize(), Math.min(getHeight(), y)), p);
        }
    }

    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) return;
        RectF c = viewPortHandler.getContentRect();
        Paint p = new Paint(textPaint);
        p.setColor(xAxis.getTextColor());
        p.setTextAlign(Paint.Align.CENTER);
        boolean bottom = xAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float y = bottom ? c.bottom + p.getTextSize() + 2 * density : c.top - 2 * density;
        int count = xAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            // X labels sit at evenly spaced pixels, each showing the x under it rounded, not at
            // the intervals the library works out.
            float px = c.left + c.width() * (i + 0.5f) / count;
            canvas.drawText(xAxis.getFormattedLabel(Math.round(pixelToX(px))), px, y, p);
        }
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        YAxis.AxisDependency dep = getData().getDataSetByIndex(h.getDataSetIndex()).getAxisDependency();
        return new float[]{xToPixel(e.getX()), yToPixel(e.getY(), dep)};
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Only the first visible data set with entries is searched, by x alone, with y ignored.
        // MPAndroidChart searches every data set and weighs the distance to the touch.
        for (int i = 0; i < getData().getDataSetCount(); i++) {
            DataSet<? extends Entry> set = getData().getDataSetByIndex(i);
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            Entry e = set.getEntryForXValue(pixelToX(x), Float.NaN);
            return new Highlight(e.getX(), e.getY(), i);
        }
        return null;
    }

    // --- touch: drag and horizontal pinch move the view port, a tap highlights ---

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || getData() == null) return super.onTouchEvent(event);
        Matrix matrix = viewPortHandler.getMatrixTouch();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                gesture = ChartGesture.NONE;
                if (gestureListener != null) gestureListener.onChartGestureStart(event, gesture);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    gesture = ChartGesture.PINCH_ZOOM;
                    lastSpan = Math.abs(event.getX(0) - event.getX(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == ChartGesture.PINCH_ZOOM && event.getPointerCount() >= 2) {
                    float span = Math.abs(event.getX(0) - event.getX(1));
                    if (scaleEnabled && lastSpan > 0 && span > 0) {
                        float scale = span / lastSpan;
                        matrix.postScale(scale, 1f, (event.getX(0) + event.getX(1)) / 2f, 0f);
                        keepInBounds(matrix);
                        invalidate();
                        if (gestureListener != null) gestureListener.onChartScale(event, scale, 1f);
                    }
                    lastSpan = span;
                } else if (gesture == ChartGesture.DRAG || Math.abs(event.getX() - downX) > touchSlop) {
                    gesture = ChartGesture.DRAG;
                    float dx = event.getX() - lastX;
                    if (dragEnabled) {
                        matrix.postTranslate(dx, 0f);
                        keepInBounds(matrix);
                        invalidate();
                        if (gestureListener != null) gestureListener.onChartTranslate(event, dx, 0f);
                    }
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gesture == ChartGesture.NONE) {
                    gesture = ChartGesture.SINGLE_TAP;
                    if (gestureListener != null) gestureListener.onChartSingleTapped(event);
                    performTap(event.getX(), event.getY());
                }
                if (gestureListener != null) gestureListener.onChartGestureEnd(event, gesture);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (gestureListener != null) gestureListener.onChartGestureEnd(event, gesture);
                break;
        }
        return true;
    }

    /** No zooming out past the whole data, and no dragging past its ends. */
    private void keepInBounds(Matrix matrix) {
        RectF c = viewPortHandler.getContentRect();
        float[] v = new float[9];
        matrix.getValues(v);
        float scale = Math.max(1f, v[Matrix.MSCALE_X]);
        float trans = Math.max(c.right * (1 - scale), Math.min(c.left * (1 - scale), v[Matrix.MTRANS_X]));
        matrix.setValues(new float[]{scale, 0, trans, 0, 1, 0, 0, 0, 1});
    }
}
