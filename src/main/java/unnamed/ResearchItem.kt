/*
 * Holds one research entry filled from the serialized fields named in the SerializedName annotations, with a
 * default for every field. It turns the author list and the publish timestamp into display text.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

data class ResearchItem(
    @field:SerializedName("id")
    val id: Int = 0,
    @field:SerializedName("publish_date")
    private val publishDate: String = "",
    @field:SerializedName("title")
    val title: String = "",
    @field:SerializedName("image_url")
    val imageUrl: String = "",
    @field:SerializedName("subscription_tier")
    private val subscriptionTier: String = "",
    @field:SerializedName("authors")
    private val authors: List<String> = emptyList(),
    @field:SerializedName("tags")
    val tags: List<String> = emptyList(),
    @field:SerializedName("reading_time")
    val readingTime: Int = 0
) {
    fun formatAuthors(): String {
        // Only one or two authors are joined with ", ". An empty list, or three or more authors,
        // falls back to the fixed label. For example, [A, B] gives "A, B" and [A, B, C] gives the
        // label.
        return if (authors.size <= 2 && authors.isNotEmpty()) authors.joinToString(
            ", ",
            transform = AuthorNameFormatter
        ) else {
            "Messari"
        }
    }

    /**
     * Passes each name through unchanged.
     */
    private object AuthorNameFormatter : (String) -> CharSequence {
        override fun invoke(authorName: String): CharSequence = authorName
    }

    fun formatPublishDate(): String {
        val serverFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
        val displayFormat: DateFormat =
            DateFormat.getDateInstance(DateFormat.MEDIUM)
        return try {
            // Parses the stored timestamp with the fixed US pattern that includes milliseconds,
            // then formats it as a medium date in the default locale. A string that fails to parse
            // prints the stack trace and yields an empty string.
            displayFormat.format(serverFormat.parse(publishDate))!!
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }
}
