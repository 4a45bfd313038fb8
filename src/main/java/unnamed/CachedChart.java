package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart series kept in memory between loads: its points, the time span they cover and when it
 * was fetched, so a screen can tell whether it is still fresh enough to draw without a request.
 */
public class CachedChart {
    private List<ChartEntry> entries = new ArrayList<>();
    private long startTime;
    private long endTime;
    private long updatedAt;

    public List<ChartEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ChartEntry> entries) {
        this.entries = entries;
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

    /** True once more than maxAgeMs has passed since the series was fetched. */
    public boolean isExpired(long maxAgeMs) {
        return System.currentTimeMillis() - updatedAt > maxAgeMs;
    }

    public boolean isEmpty() {
        return entries == null || entries.isEmpty();
    }
}
