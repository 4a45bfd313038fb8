/*
 * Stand-in for MPAndroidChart's Description (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * The chart's description text; the app only switches it off.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
