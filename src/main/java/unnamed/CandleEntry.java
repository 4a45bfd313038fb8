/*
 * One bar of a widget's candle chart: open, close, high and low of a candle, and its traded volume,
 * as CommonWidgetProvider.drawChart copies them from the candles it was given. All values are
 * boxed, as drawChart compares high and low with equals.
 */
package unnamed;

public class CandleEntry {
    private Float open;
    private Float close;
    private Float high;
    private Float low;
    private Float volume;

    public Float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public Float getClose() {
        return close;
    }

    public void setClose(float close) {
        this.close = close;
    }

    public Float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public Float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public Float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
