/*
 * The data server's answer to a wallet sync: the blockchain and address, the chain's own coin
 * balance and its tokens by coin slug, or, for a multichain wallet, each chain's holdings (the
 * chain's own coin under the chain's slug); an error text, empty when it worked.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class WalletSyncResult {
    @SerializedName("blockchain")
    public String blockchain = "";
    @SerializedName("address")
    public String address = "";
    @SerializedName("balance")
    public Double balance = 0D;
    @SerializedName("tokens")
    public Map<String, Double> tokens = new HashMap<>();
    @SerializedName("chains")
    public Map<String, Map<String, Double>> chains = new HashMap<>();
    @SerializedName("error")
    public String error = "";
}
