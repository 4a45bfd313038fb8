/*
 * The coin figures an alert can watch. The coin picker of a new alert shows each coin's value of
 * the chosen metric.
 */
package unnamed;

public final class CoinMetrics {

    private CoinMetrics() {
    }

    public enum Metric {
        PRICE,
        VOLUME,
        MARKET_CAP
    }
}
