package unnamed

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
   * Sent as form fields, one field per map entry: the news id mapped to its impression count.
   */
  @POST("news/log-impressions")
  @FormUrlEncoded
  suspend fun logImpressions(@FieldMap impressionsByNewsId: Map<String, Int>): JsonArrayList
}
