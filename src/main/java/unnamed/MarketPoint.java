/*
 * One point of a market history series: the value (the total market cap, or a price for the
 * series compared with it) and, for the crypto series, the traded volume.
 */
package unnamed;

public class MarketPoint {
    private Float value;
    private Float volume;

    public Float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public Float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
