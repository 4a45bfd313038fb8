/*
 * A page of a subreddit's posts as Reddit's JSON listing gives it: data.children, each child's
 * data being one post.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class RedditResult(@SerializedName("data") val data: Listing? = null) {
    data class Listing(@SerializedName("children") val children: List<RedditPost> = emptyList())
}
