/*
 * Pro research on the app's API server (DataManager.messariApi): a page of research reports,
 * newest first, of the categories asked for (none: all), with every category there is.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.POST

interface ResearchApi {
    @POST("research")
    suspend fun getResearches(@Body request: ResearchRequest): ResearchResponse
}

/** Which page (from 1) of how many reports, of which categories (comma list, empty for all). */
data class ResearchRequest(
    @SerializedName("page") val page: Int = 1,
    @SerializedName("limit") val limit: Int = 20,
    @SerializedName("categories") val categories: String = "",
)

/** The page's reports and all the categories. */
data class ResearchResponse(
    @SerializedName("data") private val researches: List<ResearchItem>? = null,
    @SerializedName("categories") private val categories: List<String>? = null,
) {
    fun researches() = researches
    fun categories() = categories
}

/** A report as the research list shows it. */
data class Research(
    val id: Int,
    val title: String,
    val authors: String,
    val publishDate: String,
    val readingTime: Int,
    val imageUrl: String,
    val tags: List<String>,
)

/** A page of reports and the categories to pick from. */
data class ResearchPage(val researches: List<Research>, val categories: List<String>)
