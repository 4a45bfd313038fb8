package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows a finger on a chart: while it touches or moves, the chart's parents may not take the
 * gesture over (so a list does not scroll instead), and each X position is reported to the
 * callback, which moves the chart's marker there.
 */
public class ChartTouchListener implements View.OnTouchListener {

    public interface OnTouchX {
        void onTouchX(float x);
    }

    private final View chart;
    private final OnTouchX callback;

    public ChartTouchListener(View chart, OnTouchX callback) {
        this.chart = chart;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                chart.getParent().requestDisallowInterceptTouchEvent(true);
                callback.onTouchX(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chart.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }
}
