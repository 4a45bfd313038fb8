package unnamed;

import java.util.List;

/**
 * A coin's price and volume history over a timescale, oldest point first, in the currency asked
 * for.
 */
public class ChartResponse {
    private String slug;
    private List<PricePoint> prices;
    private List<PricePoint> volumes;

    public String getSlug() { return slug; }
    public List<PricePoint> getPrices() { return prices; }
    public List<PricePoint> getVolumes() { return volumes; }

    /** One point: milliseconds since the epoch and the value then. */
    public static class PricePoint {
        public long time;
        public float value;
    }
}
