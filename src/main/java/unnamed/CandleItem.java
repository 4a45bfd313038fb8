/*
 * Each field is filled from the JSON key named in its JsonName annotation. All fields are boxed,
 * so a key missing from the input leaves its getter returning null, not zero.
 */
package unnamed;

/**
 * JSON model of a single candle.
 */
public class CandleItem {

    @JsonExposed
    @JsonName("close")
    private Double close;
    @JsonExposed
    @JsonName("high")
    private Double high;
    @JsonExposed
    @JsonName("low")
    private Double low;
    @JsonExposed
    @JsonName("open")
    private Double open;
    /**
     * A Long, like the other boxed fields, so a missing time stays null and is not read as zero.
     */
    @JsonExposed
    @JsonName("time")
    private Long time;
    @JsonExposed
    @JsonName("volumefrom")
    private Double volumeFrom;
    @JsonExposed
    @JsonName("volumeto")
    private Double volumeTo;

    public Double getClose() {
        return this.close;
    }

    public Double getHigh() {
        return this.high;
    }

    public Double getLow() {
        return this.low;
    }

    public Double getOpen() {
        return this.open;
    }

    public Long getTime() {
        return this.time;
    }

    public Double getVolumeTo() {
        return this.volumeTo;
    }
}
