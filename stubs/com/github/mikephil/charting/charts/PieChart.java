/*
 * Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * Draws the one data set as a ring of slices, sized by value and coloured by the set's colours,
 * starting at the rotation angle and going clockwise; the hole (a share of the radius) shows
 * what is behind the chart, or the hole colour. The highlighted slice moves out by the set's
 * selection shift. A highlight's x is the slice's index, and a tap highlights the slice under
 * it (or clears the highlight). Entry labels and rotation by touch are kept as settings only.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws each slice as its own path, maps a tap to the slice under it, and places the marker at a
 * slice's middle. setDrawRoundedSlices only stores its flag: drawChart never reads it, so slice
 * ends stay square, unlike the library, which rounds them when the flag is set.
 */
public class PieChart extends Chart<PieData> {

    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private boolean drawRoundedSlices = false;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationAngle(float angle) {
        // A negative angle stays negative here (-90 gives -90), while the library normalises it
        // into 0 to 360 (-90 gives 270), so getRotationAngle can return a negative value.
        rotationAngle = angle % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    public void setDrawRoundedSlices(boolean enabled) {
        drawRoundedSlices = enabled;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    private float shift() {
        return getData().getDataSet().getSelectionShift() * density;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - shift();
    }

    private float total() {
        float total = 0f;
        for (Entry e : getData().getDataSet().getEntries()) total += Math.abs(e.getY());
        return total;
    }

    private int highlightedIndex() {
        Highlight[] highlighted = getHighlighted();
        return highlighted == null ? -1 : (int) highlighted[0].getX();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = getData().getDataSet();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), total = total();
        float inner = r * holeRadius / 100f;
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = total == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (sweep > 0f) {
                // The gap between slices, as an angle at the rim.
                float gap = Math.min(sweep / 2f, (float) Math.toDegrees(set.getSliceSpace() * density / r));
                float start = angle + gap / 2f, arc = sweep - gap;
                float dx = 0f, dy = 0f;
                if (i == highlightedIndex()) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    dx = (float) Math.cos(mid) * shift();
                    dy = (float) Math.sin(mid) * shift();
                }
                Path path = new Path();
                path.arcTo(new RectF(cx + dx - r, cy + dy - r, cx + dx + r, cy + dy + r), start, arc);
                if (inner > 0f) {
                    path.arcTo(new RectF(cx + dx - inner, cy + dy - inner, cx + dx + inner, cy + dy + inner), start + arc, -arc);
                } else {
                    path.lineTo(cx + dx, cy + dy);
                }
                path.close();
                paint.setColor(set.getColor(i));
                canvas.drawPath(path, paint);
            }
            angle += sweep;
        }
        if (inner > 0f && Color.alpha(holeColor) != 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, inner, paint);
        }
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        PieDataSet set = getData().getDataSet();
        int index = (int) h.getX();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        float total = total(), angle = rotationAngle;
        for (int i = 0; i < (int) h.getX(); i++) angle += Math.abs(getData().getDataSet().getEntryForIndex(i).getY()) / total * 360f;
        double mid = Math.toRadians(angle + Math.abs(e.getY()) / total * 180f);
        float r = radius() * (1f + holeRadius / 100f) / 2f;
        return new float[]{getWidth() / 2f + (float) Math.cos(mid) * r, getHeight() / 2f + (float) Math.sin(mid) * r};
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f, total = total();
        if (Math.hypot(dx, dy) > radius() || total == 0f) return null;
        float touched = (float) Math.toDegrees(Math.atan2(dy, dx));
        float angle = ((touched - rotationAngle) % 360f + 360f) % 360f;
        PieDataSet set = getData().getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            angle -= Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (angle < 0f) return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || getData() == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) {
            performTap(event.getX(), event.getY());
        }
        return true;
    }
}
