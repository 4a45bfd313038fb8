/*
 * The candles of the advanced chart, oldest first, with the series the indicators are computed
 * from: closes (also read as the prices) and volumes. slice takes a window of it; a start before
 * the first candle starts at the first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CandleList extends ArrayList<CandleRecord> {

    public CandleList slice(int from, int to) {
        CandleList slice = new CandleList();
        slice.addAll(subList(Math.max(0, from), to));
        return slice;
    }

    public List<Double> getCloses() {
        List<Double> closes = new ArrayList<>();
        for (CandleRecord c : this) closes.add(c.getClose());
        return closes;
    }

    public List<Double> getPrices() {
        return getCloses();
    }

    public List<Long> getVolumes() {
        List<Long> volumes = new ArrayList<>();
        for (CandleRecord c : this) volumes.add(c.getVolume());
        return volumes;
    }
}
