package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One article or video of the news feed, as the news server sends it: date is "yyyy-MM-dd
 * HH:mm:ss" in UTC, tags the comma-separated coin symbols, type a NewsItemType code. The list
 * also inserts blank items whose title names an ad slot. viewCount counts views on this device
 * until they are reported.
 */
public class NewsItem {
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("source")
    private String source;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("date")
    private String date;
    @SerializedName("tags")
    private String tags = "";
    @SerializedName("type")
    private int type = NewsItemType.Text.getValue();
    @SerializedName("duration")
    private String duration;
    @SerializedName("pinned")
    private boolean pinned;
    private transient int viewCount;

    public long getId() { return id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public String getSource() { return source; }
    public String getImageUrl() { return imageUrl; }
    public String getDate() { return date; }
    public String getTags() { return tags; }
    public NewsItemType getType() { return NewsItemType.Companion.fromValue(type); }
    public String getDuration() { return duration; }
    public boolean isPinned() { return pinned; }
    public int getViewCount() { return viewCount; }
    /** Counts one more showing of the item on this device. */
    public void markViewed() { viewCount++; }
    public void resetViewCount() { viewCount = 0; }
}
