/*
 * The data server's answer to an exchange account sync: the exchange and connection type it is
 * for, the balances by coin slug (or currency symbol), and an error text, empty when it worked.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class SyncResult {
    @SerializedName("exchange_id")
    public String exchangeId = "";
    @SerializedName("type")
    public int type;
    @SerializedName("balances")
    public Map<String, Double> balances = new HashMap<>();
    @SerializedName("error")
    public String error = "";
}
