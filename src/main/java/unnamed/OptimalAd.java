package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One 0xOptimal ad decision: the texts of the ad, its image, the link it opens and the URL that
 * records its impression. Read by Gson from the decision endpoint and from the cached copy.
 */
public class OptimalAd {
    @SerializedName("info")
    private OptimalAdInfo info;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("click_url")
    private String clickUrl;
    @SerializedName("impression_url")
    private String impressionUrl;

    public OptimalAdInfo getInfo() {
        return info;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }
}
