/*
 * One page of the news feed: the items matching the language, search text and coin symbols asked
 * for, in the order asked for, with the total count of matches.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class RssResult(
    @SerializedName("items") val items: List<NewsItem>? = null,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
)
