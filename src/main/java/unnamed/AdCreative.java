/*
 * Gson model of one ad creative: each private String field is filled from the JSON key named in
 * its @SerializedName, and @Expose marks it for a Gson set to honor that annotation. The class has
 * getters but no setters, and a key missing from the JSON leaves its field null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdCreative {
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * The JSON key is snake_case "cta_button", while the Java field is camelCase.
     */
    @SerializedName("cta_button")
    @Expose
    private String ctaButton;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Filled from "description_short", which is separate from the full "description" field.
     */
    @SerializedName("description_short")
    @Expose
    private String descriptionShort;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Unlike the snake_case keys above, this key is camelCase, so the JSON must spell it exactly
     * "impressionUrl".
     */
    @SerializedName("impressionUrl")
    @Expose
    private String impressionUrl;

    public String getCtaButton() {
        return ctaButton;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getImg() {
        return img;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getWebsite() {
        return website;
    }
}
