package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The in-house (TCA) banner ad, read by Gson from the JSON that remote config holds: its id, the
 * link it opens, the impression URL to call, a comma-separated list of image URLs, the UTC start
 * and end ("dd-MMM-yyyy HH:mm:ss"), the chance in percent of showing it, and the coins whose
 * holders or followers see it (none: everyone).
 */
public class TcaAd {
    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;
    @SerializedName("impression_url")
    private String impressionUrl = "";
    @SerializedName("images")
    private String images = "";
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("probability")
    private Integer probability;
    @SerializedName("coin_slugs")
    private String[] coinSlugs = new String[0];

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getImages() {
        return images;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getProbability() {
        return probability;
    }

    public String[] getCoinSlugs() {
        return coinSlugs;
    }
}
