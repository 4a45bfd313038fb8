/*
 * One post of a Reddit listing: its title, subreddit ("r/Bitcoin", shown as the publisher),
 * author, score, comment count, creation time (Unix seconds) and the path of its page.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class RedditPost(@SerializedName("data") val post: Fields = Fields()) {
    val title: String get() = post.title
    val publisher: String get() = post.subreddit
    val author: String get() = post.author
    val score: Long get() = post.score
    val comments: Long get() = post.comments
    val created: Long get() = post.created

    /** The post's page on Reddit. */
    val postUrl: String get() = "https://www.reddit.com" + post.permalink

    data class Fields(
        @SerializedName("title") val title: String = "",
        @SerializedName("subreddit_name_prefixed") val subreddit: String = "",
        @SerializedName("author") val author: String = "",
        @SerializedName("score") val score: Long = 0,
        @SerializedName("num_comments") val comments: Long = 0,
        @SerializedName("created_utc") val created: Long = 0,
        @SerializedName("permalink") val permalink: String = "",
    )
}
