package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tickers of coins in their quote currencies on one exchange, as the markets tab asks for them.
 */
public class ExchangeTickerResponse extends TickerResponse {

    /** Every ticker of the answer, coin by coin; empty when there is none. */
    public List<TickerInfo> getTickers() {
        List<TickerInfo> tickers = new ArrayList<>();
        if (raw != null) {
            for (Map<String, TickerInfo> row : raw.values()) {
                tickers.addAll(row.values());
            }
        }
        return tickers;
    }
}
