/*
 * Stand-in for MPAndroidChart's Legend (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * The chart's legend; the app only switches it off.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
