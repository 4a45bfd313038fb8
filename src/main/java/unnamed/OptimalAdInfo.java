package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The texts of a 0xOptimal ad: title, description and the call-to-action label.
 */
public class OptimalAdInfo {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("cta_text")
    private String ctaText;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return ctaText;
    }
}
