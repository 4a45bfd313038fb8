/*
 * The answer to an exchange chart request: its candles ("Data"), oldest first. An exchange that
 * doesn't list the pair answers with no candles.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CandleResponse {

    @SerializedName("Data")
    private List<CandleItem> candles;

    public List<CandleItem> getCandles() {
        return candles;
    }
}
