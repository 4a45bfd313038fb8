/*
 * One candle of the advanced chart: its time, open, high, low and close prices and its volume
 * (in the quote currency, rounded to a whole number).
 */
package unnamed;

import java.util.Date;

public class CandleRecord {
    private final Date date;
    private final double open;
    private final double high;
    private final double low;
    private final double close;
    private final long volume;

    public CandleRecord(Date date, double open, double high, double low, double close, double volume) {
        this.date = date;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = Math.round(volume);
    }

    public Date getDate() {
        return date;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public long getVolume() {
        return volume;
    }
}
