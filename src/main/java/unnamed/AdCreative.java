package unnamed;

/**
 * Ad creative filled only through the JSON annotations, since there are no setters. A field the
 * JSON never sets stays null.
 */
public class AdCreative {
    @JsonKey("img")
    @JsonExposed
    private String img;
    @JsonKey("thumbnail")
    @JsonExposed
    private String thumbnail;
    @JsonKey("title")
    @JsonExposed
    private String title;
    @JsonKey("url")
    @JsonExposed
    private String url;
    @JsonKey("cta_button")
    @JsonExposed
    private String ctaButton;
    @JsonKey("website")
    @JsonExposed
    private String website;
    @JsonKey("description")
    @JsonExposed
    private String description;
    @JsonKey("description_short")
    @JsonExposed
    private String descriptionShort;
    @JsonKey("name")
    @JsonExposed
    private String name;
    /**
     * This key is camelCase, unlike the snake_case keys above. Each key must match the payload
     * spelling exactly.
     */
    @JsonKey("impressionUrl")
    @JsonExposed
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
