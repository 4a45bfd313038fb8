/*
 * Stand-in for MPAndroidChart's IMarker (com.github.PhilJay:MPAndroidChart, served only from JitPack, which this build can't reach).
 * What a chart shows at a highlighted value: it is refreshed with the entry, then drawn there.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
