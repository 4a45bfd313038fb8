/*
 * Draws a portfolio's value over time, either as the base Chart's total line or as stacked bands,
 * one for each coin. updateSeries reads the portfolio and coin names from Realm and turns each
 * cached price chart into close price times held amount. It pads the series to equal length, sums
 * them into totals, sorts them and calls rebuildPaths. rebuildPaths turns running sums into the
 * line paths, band fills and label positions that drawStacked paints. setMode switches between the
 * views and rebuilds.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.oblabex.cryptocyrrency.R;

import io.realm.Realm;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import unnamed.CachedChart;
import unnamed.ChainUiUtils;
import unnamed.CoinEntity;
import unnamed.CoinInfo;
import unnamed.CurrencyRate;
import unnamed.PortfolioModel;
import unnamed.SettingsFragment;

public class StackedChart extends Chart {

    /**
     * 0 draws the base unstacked chart, with its range starting at the lowest total. 1 stacks,
     * with the range starting at the first series' lowest value. 2 stacks from zero.
     */
    private int mode = 0;

    private List<Series> series = new ArrayList<>();

    /**
     * linePaths, fillPaths and labelYs are filled together by rebuildPaths, one entry for each
     * non-empty series, in series order.
     */
    private List<Path> linePaths = new ArrayList<>();
    private List<Path> fillPaths = new ArrayList<>();

    private List<Float> labelYs = new ArrayList<>();

    private float labelHeight;
    private float[] hsv = new float[3];
    /**
     * Hash of the last chart map passed to updateSeries, used to skip repeated updates.
     */
    private int dataHash = 0;

    private Paint labelPaint;
    private Paint outlinePaint;

    private int fillAlpha;

    public StackedChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        int c = getResources().getColor(R.color.graphic_filling_color);
        fillAlpha = Color.alpha(c);
        Color.RGBToHSV(Color.red(c), Color.green(c), Color.blue(c), hsv);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(getResources().getColor(R.color.colorText));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(ChainUiUtils.dpToPx(10, getContext()));

        // The outline paint copies the label paint's text size and is drawn first, in black,
        // beneath each label so it stays readable over any band.
        outlinePaint = new Paint(labelPaint);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setColor(Color.BLACK);

        Rect textBounds = new Rect();
        // Half of this height is added to a label's centre to get its baseline.
        labelPaint.getTextBounds("X",0, 1, textBounds);
        labelHeight = textBounds.height();
    }

    private void updateRange() {
        if (totals.isEmpty() || series.isEmpty()) {
            minValue = 0;
            maxValue = 0;
            return;
        }

        maxValue = Collections.max(totals);
        // After updateSeries, series 0 is the one with the largest latest value.
        switch (mode) {
            case 0:
                minValue = Collections.min(totals);
                break;
            case 1:
                minValue = Collections.min(series.get(0).values);
                break;
            case 2:
                minValue = 0;
                break;
        }
    }

    private void drawStacked(Canvas canvas) {
        float[] c = hsv.clone();
        Paint paint = new Paint(fillPaint);
        for (Path path : fillPaths) {
            paint.setColor(Color.HSVToColor(fillAlpha, c));
            canvas.drawPath(path, paint);
            // Each band's brightness drops by V/(2n). With V = 0.8 and 4 bands it goes 0.8, 0.7,
            // 0.6, 0.5, so the last band stays above half the base brightness.
            c[2] -= hsv[2] / (fillPaths.size()*2d);
        }

        // Lines are drawn after every fill so no band covers another series' edge.
        for (Path path : linePaths) {
            canvas.drawPath(path, linePaint);
        }

        for (int i = 0; i < series.size(); i++) {
            if (labelYs.get(i) <= 0) continue;
            float x = (float) getWidth()/2f - labelPaint.measureText(series.get(i).label)/2f;
            canvas.drawText(series.get(i).label, x, labelYs.get(i), outlinePaint);
            canvas.drawText(series.get(i).label, x, labelYs.get(i), labelPaint);
        }
    }

    private void rebuildPaths() {
        updateRange();
        linePaths.clear();
        fillPaths.clear();
        labelYs.clear();
        List<Float> cumsum = new ArrayList<>();
        float[] prevPts = {};
        for (Series series : series) {
            float[] pts = new float[series.values.size() * 2];

            int i = 0;
            for (int j = 0; j < series.values.size(); j++) {
                // cumsum holds the running total at each index over the series handled so far, so
                // each line is the top edge of its band.
                if (j >= cumsum.size()) cumsum.add(series.values.get(j));
                else cumsum.set(j, cumsum.get(j) + series.values.get(j));
                // x spreads points evenly from margin to the right edge. y maps minValue to the
                // bottom and maxValue to the top: height 100, range 0 to 200 and a running sum of
                // 50 give y = 100 - 0.25 × 100 = 75.
                float x = (getWidth() - margin) / (series.values.size() - 1) * j + margin;
                float y = getHeight() - (((float) cumsum.get(j) - minValue) / (maxValue - minValue)) * (float) getHeight();
                pts[i++] = x;
                pts[i++] = y;
            }

            if (pts.length > 0) {
                // With a left margin, the first point is pinned to the bottom edge.
                if (margin > 0) {
                    pts[1] = getHeight();
                }

                Path path = new Path();
                path.moveTo(pts[0], pts[1]);

                for (int j = 0; j < pts.length; j+=2) {
                    path.lineTo(pts[j], pts[j + 1]);
                }
                linePaths.add(path);

                // The fill starts as a copy of this line and is closed either to the bottom
                // corners or back along the previous line.
                Path fillPath = new Path(path);
                if (prevPts.length == 0) {
                    // start with the midpoint of first series
                    int j = pts.length / 2 % 2 == 0 ? pts.length/2 + 1 : pts.length/2;

                    // j is always the odd y slot of the middle point: 5 points give length 10 and
                    // j = 5, and 4 points give length 8 and j = 5, both point 2. The label goes
                    // halfway between that y and the bottom, and only if that half-height exceeds
                    // a third of the text size.
                    float height = (getHeight() - pts[j])/2f;
                    if (height > labelPaint.getTextSize()/3f) {
                        labelYs.add((getHeight() - height) + labelHeight / 2f);
                    } else {
                        labelYs.add(0f);
                    }
                    fillPath.lineTo(getWidth(), getHeight());
                    fillPath.lineTo(0, getHeight());
                } else {
                    // start with the midpoint of previous series
                    int j = prevPts.length / 2 % 2 == 0 ? prevPts.length / 2 + 1 : prevPts.length / 2;

                    // The band's thickness here is the gap between the previous and current y at
                    // the previous line's middle index. updateSeries pads all series to one
                    // length, so the index fits pts too.
                    float height = (prevPts[j] - pts[j])/2f;
                    boolean first = true;
                    // Walking the previous points backwards closes the fill along this band's
                    // lower edge; the flag adds the label once.
                    for (int k = prevPts.length - 2; k >= 0; k-=2) {
                        if (first) {
                            if (height > labelPaint.getTextSize()/3f) {
                                labelYs.add(prevPts[j] - height + labelHeight / 2f);
                            } else {
                                labelYs.add(0f);
                            }
                            first = false;
                        }
                        fillPath.lineTo(prevPts[k], prevPts[k+1]);
                    }
                }
                fillPaths.add(fillPath);
                prevPts = pts;
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (series.isEmpty()) return;

        // Mode 0 leaves drawing to the base Chart; modes 1 and 2 paint the prepared paths.
        if (mode == 0) {
            // draw default
            super.drawData(canvas);
        } else {
            drawStacked(canvas);
        }
    }

    @Override
    protected void drawSelection(Canvas canvas) {
        if (mode == 0) {
            super.drawSelection(canvas);
            return;
        }

        if (selectedIndex >= 0) {
            float x = indexToX(selectedIndex, margin);
            canvas.drawLine(x, 0, x, getHeight(), selectionLinePaint);
            float sum = 0;
            for (Series series : series) {
                if (selectedIndex >= series.values.size()) continue;
                sum += series.values.get(selectedIndex);
                // Markers sit at the running sum, matching the band tops from rebuildPaths. Series
                // shorter than the index are skipped.
                float y = (getHeight() - (sum - minValue)/(maxValue - minValue)*getHeight());
                canvas.drawCircle(x, y, ChainUiUtils.dpToPx(4, getContext()), outerPointPaint);
                canvas.drawCircle(x, y, ChainUiUtils.dpToPx(2, getContext()), innerPointPaint);
                canvas.drawCircle(x, y, 2, linePaint);
            }
        }
    }

    /**
     * Returns raw values, not running sums, in the current series order, which is largest latest
     * value first after updateSeries.
     */
    public List<Map.Entry<String, Float>> getEntriesAt(int index) {
        List<Map.Entry<String, Float>> entries = new ArrayList<>();
        for (Series series : series) {
            if (index >= series.values.size()) continue;
            entries.add(new AbstractMap.SimpleEntry<>(series.label, series.values.get(index)));
        }
        return entries;
    }

    public boolean isUnstacked() {
        return mode == 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
        rebuildPaths();
        invalidate();
    }

    public boolean updateSeries(Map<String, CachedChart> cryptoCharts, float mostCurrentTotal, int timescaleIndex, String portfolioName) {
        int newDataHash = cryptoCharts.hashCode();
        // Returns false without rebuilding when the map hashes as before and the latest total
        // already equals mostCurrentTotal. The float comparison is exact.
        if (dataHash == newDataHash && !totals.isEmpty() && totals.get(totals.size()-1) == mostCurrentTotal) return false;
        dataHash = newDataHash;

        lastUpdate = System.currentTimeMillis();
        timespanMs = TimeUnit.HOURS.toMillis(SettingsFragment.hoursPerTimescale[timescaleIndex]);
        selectedIndex = -1;
        totals.clear();
        series.clear();

        Realm realm = Realm.getDefaultInstance();
        PortfolioModel portfolio = realm.where(PortfolioModel.class).equalTo("name", portfolioName).findFirst();

        if (portfolio != null) {
            String otherLabel = getResources().getString(R.string.other);

            for (Map.Entry<String, CachedChart> chart : cryptoCharts.entrySet()) {

                // The other series takes close values as they are, with no quantity applied.
                if (chart.getKey().equals(otherLabel)) {
                    List<Float> values = new ArrayList<>();
                    for (int i = chart.getValue().getEntries().size() - 1; i >= 0; i--) {
                        values.add(0, (float) chart.getValue().getEntries().get(i).getClose());
                    }
                    series.add(new Series(otherLabel, otherLabel, values));
                } else {
                    // Sum the quantities of all portfolio coins with this key
                    double quantity = 0;
                    // Two holdings of one slug with amounts 1.5 and 0.5 give quantity 2, so a
                    // close of 100 becomes 200.
                    List<CoinEntity> entries = portfolio.getAllCoins().stream().filter(c -> c.getCoinSlug().equals(chart.getKey())).collect(Collectors.toList());
                    for (CoinEntity coin : entries) {
                        quantity += coin.getAmount();
                    }

                    List<Float> values = new ArrayList<>();
                    for (int i = chart.getValue().getEntries().size() - 1; i >= 0; i--) {
                        values.add(0, (float) (chart.getValue().getEntries().get(i).getClose() * quantity));
                    }

                    CoinInfo info = realm.where(CoinInfo.class).equalTo("slug", chart.getKey()).findFirst();
                    if (info != null) {
                        series.add(new Series(chart.getKey(), info.getName(), values));
                    } else if (CurrencyRate.existsCrypto(chart.getKey(), false)) {
                        series.add(new Series(chart.getKey(), chart.getKey(), values));
                    }
                }
            }
        }

        realm.close();

        if (!series.isEmpty()) {
            int maxVals = Collections.max(series, (a, b) -> Integer.compare(a.values.size(), b.values.size())).values.size();
            totals = new ArrayList<>(Collections.nCopies(maxVals, 0f));

            for (Series series : series) {
                // Pad shorter series at the front with their first value, or zero if empty
                while (series.values.size() < totals.size()) {
                    series.values.add(0, series.values.isEmpty() ? 0f : series.values.get(0));
                }

                // Padding aligns every series at its latest point, so index i is the same time in
                // each.
                for (int i = 0; i < totals.size(); i++) {
                    totals.set(i, totals.get(i) + series.values.get(i));
                }
            }

            // Sort by latest value, largest first
            Collections.sort(series, (a, b) -> Float.compare(b.values.get(b.values.size() - 1), a.values.get(a.values.size() - 1)));

            if (!totals.isEmpty()) {
                // The check at the top of updateSeries compares against this replaced value on the
                // next call.
                totals.set(totals.size()-1, mostCurrentTotal);
            }
        }

        // Runs even when no series were built, so old paths are cleared.
        rebuildPaths();
        invalidate();
        return true;
    }

    /**
     * key is the chart map key, and label is the coin name or the key itself. values is padded in
     * place by updateSeries.
     */
    private class Series {
        public String key;
        public String label;
        public List<Float> values;

        public Series(String key, String label, List<Float> values) {
            this.key = key;
            this.label = label;
            this.values = values;
        }
    }
}
