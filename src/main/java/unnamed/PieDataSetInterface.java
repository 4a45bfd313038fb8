/*
 * Read-only contract for a pie chart data set of PieEntry values. It exposes how values are drawn
 * and positioned, how value lines are shaped and coloured, and the slice spacing and selection
 * shift.
 */
package unnamed;

import com.github.mikephil.charting.data.PieEntry;

public interface PieDataSetInterface extends ChartDataSetInterface<PieEntry> {
    boolean isDrawingValues();

    PieChartDataSet.LabelPlacement getYValuePosition();

    PieChartDataSet.LabelPlacement getValuePosition();

    boolean isUsingSliceColorAsValueLineColor();

    int getValueTextColor();

    float getValueLinePart1Length();

    float getValueLinePart2Length();

    boolean isValueLineVariableLength();

    float getValueLinePart1OffsetPercentage();

    float getSliceSpace();

    float getSelectionShift();

    float getValueLineWidth();
}
