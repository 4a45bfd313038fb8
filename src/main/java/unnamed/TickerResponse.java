package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Live tickers on one exchange (or the average): RAW[coin symbol][quote currency]. Pairs the
 * exchange doesn't list are absent.
 */
public class TickerResponse {
    @SerializedName("RAW")
    public Map<String, Map<String, TickerInfo>> raw;

    /** The ticker of fromSymbol in toSymbol, or null. */
    public TickerInfo findTicker(String fromSymbol, String toSymbol) {
        if (raw == null || fromSymbol == null || toSymbol == null) return null;
        Map<String, TickerInfo> row = raw.get(fromSymbol.toUpperCase());
        return row == null ? null : row.get(toSymbol.toUpperCase());
    }
}
