/*
 * Stand-in for MPAndroidChart's Entry (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * One point of a data set: an x value and a y value.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
