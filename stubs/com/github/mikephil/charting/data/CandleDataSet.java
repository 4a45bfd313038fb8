/*
 * Stand-in for MPAndroidChart's CandleDataSet (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * Candles: colours and paint styles for rising, falling and unchanged candles, and the shadow
 * (the high-low wick) width and colour. Its y range runs from the lowest low to the highest high.
 */
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {

    private int increasingColor = 0xFF00FF00;
    private int decreasingColor = 0xFFFF0000;
    private int neutralColor = 0xFF888888;
    private Paint.Style increasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style decreasingPaintStyle = Paint.Style.FILL;
    private boolean shadowColorSameAsCandle = false;
    private float shadowWidth = 3f;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    protected float lowOf(CandleEntry entry) {
        return entry.getLow();
    }

    @Override
    protected float highOf(CandleEntry entry) {
        return entry.getHigh();
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingPaintStyle = style;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingPaintStyle = style;
    }

    public void setShadowColorSameAsCandle(boolean same) {
        shadowColorSameAsCandle = same;
    }

    public void setShadowWidth(float width) {
        shadowWidth = width;
    }

    /** The colour of a candle: rising, falling or unchanged. */
    public int getCandleColor(CandleEntry e) {
        return e.getClose() > e.getOpen() ? increasingColor : e.getClose() < e.getOpen() ? decreasingColor : neutralColor;
    }

    public Paint.Style getCandleStyle(CandleEntry e) {
        return e.getClose() > e.getOpen() ? increasingPaintStyle : decreasingPaintStyle;
    }

    /** The wick takes the candle's colour when so set, the set's own colour otherwise. */
    public int getShadowColor(CandleEntry e) {
        return shadowColorSameAsCandle ? getCandleColor(e) : getColor(0);
    }

    public float getShadowWidth() {
        return shadowWidth;
    }
}
