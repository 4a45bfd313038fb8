/*
 * Retrofit interface with two suspending calls: a news search driven by four query parameters, and
 * a form-encoded POST of impression counts.
 */
package unnamed

import com.google.gson.JsonArray
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * News service.
 */
interface NewsApi {
  @GET("news")
  suspend fun searchNews(
    @Query("language") language: String,
    @Query("search") search: String,
    @Query("symbols") symbols: String,
    @Query("sort") sort: String,
  ): RssResult

  /**
   * Each map entry becomes one form field, with the news id as its name and the count as its
   * value.
   */
  @POST("news/log-impressions")
  @FormUrlEncoded
  suspend fun logImpressions(@FieldMap impressionsByNewsId: Map<String, Int>): JsonArray
}
