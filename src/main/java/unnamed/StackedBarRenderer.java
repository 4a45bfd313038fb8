/*
 * Fills a bar buffer from a data set, adding one rectangle per entry, or for stacked entries one
 * per stack value, with edges scaled by phaseX and phaseY.
 */
package unnamed;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Bar buffer that lays out bars horizontally, with one bar per value of a stacked entry.
 */
public class StackedBarRenderer extends BarRectBuffer {

    public StackedBarRenderer(int profit1, int profit2, boolean greaterThanZero) {
        super(profit1, profit2, greaterThanZero);
    }

    @Override
    public void drawDataSet(BarEntrySource dataSet) {

        // phaseX limits how many entries are drawn: 10 entries at phaseX 0.5 give size 5, so
        // indexes 0 to 4.
        final float size = dataSet.getEntryCount() * this.phaseX;
        final float barWidthHalf = barWidth / 2f;

        for (int index = 0; index < size; index++) {

            BarEntry e = dataSet.getEntryAt(index);

            if (e != null) {
                float x = e.f();
                float y = e.c();
                float vals[] = e.o();

                if (containsStacks && vals != null) {
                    float negY = -e.g();
                    float yStart = 0f;

                    // Positive values stack up from 0: vals {3, 4} give the segments 0 to 3 and 3
                    // to 7. Each negative value spans from negY to negY plus its magnitude, and
                    // moves negY on by that amount.
                    for (int k = 0; k < vals.length; k++) {
                        float value = vals[k];
                        float top;
                        float bottom;

                        if (value >= 0) {
                            top = yStart + value;
                            bottom = yStart;
                            yStart = top;
                        } else {
                            top = negY;
                            bottom = negY + Math.abs(value);
                            negY += Math.abs(value);
                        }

                        float left = x - barWidthHalf;
                        float right = x + barWidthHalf;

                        // Top and bottom are sorted so that inverted decides only which edge goes
                        // first to addBar.
                        float upper = top >= bottom ? top : bottom;
                        float lower = top <= bottom ? top : bottom;
                        if (inverted) {
                            addBar(upper * this.phaseY, right, lower * this.phaseY, left);
                        } else {
                            addBar(lower * this.phaseY, right, upper * this.phaseY, left);
                        }
                    }
                } else {

                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float bottom;

                    // With inverted false, y = 5 gives bottom 0 and y 5, and y = -4 gives bottom
                    // -4 and y 0; inverted swaps which of the two gets the nonzero value.
                    if (inverted) {
                        bottom = y >= 0 ? y : 0f;
                        y = y <= 0 ? y : 0f;
                    }
                    else {
                        float tempBottom = y >= 0 ? y : 0f;
                        y = y <= 0 ? y : 0f;
                        bottom = y;
                        y = tempBottom;
                    }

                    // Scales y when it is positive and bottom otherwise; for example, non-inverted
                    // y = -4 scales bottom -4 and leaves y at 0.
                    if (y > 0) {
                        y *= this.phaseY;
                    } else {
                        bottom *= this.phaseY;
                    }
                    addBar(bottom, right, y, left);
                }
            }
        }

        reset();
    }
}
