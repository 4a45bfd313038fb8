/*
 * One line of text that scrolls sideways (marquee) without end while the view is selected, as the
 * market summary at the top of the coin list does.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomAutoscrollTextView extends AppCompatTextView {

    public CustomAutoscrollTextView(Context context) {
        this(context, null);
    }

    public CustomAutoscrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontalFadingEdgeEnabled(true);
    }
}
