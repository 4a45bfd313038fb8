/*
 * Stand-in for MPAndroidChart's IDataSet (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * What a caller may do with any data set of a chart: read its label, show or hide it.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface IDataSet {

    String getLabel();

    void setVisible(boolean visible);

    boolean isVisible();
}
