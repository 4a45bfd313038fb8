/*
 * Stand-in for MPAndroidChart's PercentFormatter (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * A value as a percentage with one decimal, e.g. "12.5 %".
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
