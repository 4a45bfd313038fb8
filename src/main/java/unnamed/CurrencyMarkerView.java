/*
 * The marker of the advanced chart: a small box over the highlighted point with its value in the
 * chart's currency (a candle's close, or the point's value).
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.oblabex.cryptocyrrency.R;

public class CurrencyMarkerView extends MarkerView {

    private final TextView content;
    private final String currencyCode;

    public CurrencyMarkerView(Context context, int layoutResource, String currencyCode) {
        super(context, layoutResource);
        this.currencyCode = currencyCode;
        content = findViewById(R.id.marker_text);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float value = e instanceof CandleEntry ? ((CandleEntry) e).getClose() : e.getY();
        content.setText(ChainUiUtils.formatCurrencyValue(value, currencyCode, false, true, false, true));
        super.refreshContent(e, highlight);
    }
}
