/*
 * The answer to an exchange chart request: its candles ("Data"), oldest first, and the times (in
 * seconds) of the first and the last. An exchange that doesn't list the pair answers with no
 * candles.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CandleResponse {

    @SerializedName("Data")
    private List<CandleItem> candles;

    @SerializedName("TimeFrom")
    private long startTime;

    @SerializedName("TimeTo")
    private long endTime;

    public List<CandleItem> getCandles() {
        return candles;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
