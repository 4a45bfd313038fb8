/*
 * A market history series as the market analysis keeps it between loads: its points, the first
 * and last timestamps the response covered and when it was fetched. It stays valid for five
 * minutes after the fetch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MarketData {
    private static final long VALID_MS = TimeUnit.MINUTES.toMillis(5);

    private List<MarketPoint> points = new ArrayList<>();
    private long startTime;
    private long endTime;
    private long updatedAt;

    public void setPoints(List<MarketPoint> points) {
        this.points = points;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /** Has points and was fetched less than five minutes ago. */
    public boolean isValid() {
        return !points.isEmpty() && System.currentTimeMillis() - updatedAt < VALID_MS;
    }

    /** The points' values, oldest first. */
    public List<Float> getCapValues() {
        List<Float> values = new ArrayList<>();
        for (MarketPoint p : points) values.add(p.getValue());
        return values;
    }

    /** The points' volumes, oldest first; a point without one counts as 0. */
    public List<Float> getVolumeValues() {
        List<Float> values = new ArrayList<>();
        for (MarketPoint p : points) values.add(p.getVolume() == null ? 0f : p.getVolume());
        return values;
    }

    public MarketPoint getLatestPoint() {
        return points.get(points.size() - 1);
    }
}
