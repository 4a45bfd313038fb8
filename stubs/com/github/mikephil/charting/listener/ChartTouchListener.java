/*
 * Stand-in for MPAndroidChart's ChartTouchListener (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * Only its kinds of gesture, which the chart reports to an OnChartGestureListener; the charts
 * handle the touches themselves.
 */
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, PINCH_ZOOM, SINGLE_TAP
    }
}
