package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Coinzilla's answer to a native-ad request: the ad creative, or none when the zone has no fill.
 */
public class CoinzillaResponse {
    @SerializedName("ad")
    private AdCreative ad;

    public AdCreative getAd() {
        return ad;
    }
}
