/*
 * Each field is filled from the JSON key named in its SerializedName annotation. All fields are
 * boxed, so a key missing from the input leaves its getter returning null, not zero.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON model of a single candle.
 */
public class CandleItem {

    @Expose
    @SerializedName("close")
    private Double close;
    @Expose
    @SerializedName("high")
    private Double high;
    @Expose
    @SerializedName("low")
    private Double low;
    @Expose
    @SerializedName("open")
    private Double open;
    /**
     * A Long, like the other boxed fields, so a missing time stays null and is not read as zero.
     */
    @Expose
    @SerializedName("time")
    private Long time;
    @Expose
    @SerializedName("volumefrom")
    private Double volumeFrom;
    @Expose
    @SerializedName("volumeto")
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
