package unnamed;

import java.util.List;

/**
 * Tickers of a coin against one quote currency on every exchange that lists the pair.
 */
public class MarketTickerResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<TickerInfo> tickers;

        public List<TickerInfo> getTickers() { return tickers; }
    }
}
