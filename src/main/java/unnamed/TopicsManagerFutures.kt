package unnamed

import android.content.Context

/** Ancestor class for the different TopicsManager implementations. */
abstract class TopicsManagerFutures {
  /**
   * Exposes the suspending TopicsManager.getTopics as a ListenableFuture for callers that cannot
   * call suspend functions.
   */
  private class Api33Ext4JavaImpl(
    private val mTopicsManager: TopicsManager,
  ) : TopicsManagerFutures() {
    override fun getTopicsAsync(
      request: GetTopicsRequest,
    ): ListenableFuture<GetTopicsResponse> {
      // Each call creates its own scope on Dispatchers.Default, and the future is backed by its
      // async Deferred.
      val scope = CoroutineScope(Dispatchers.Default)
      return scope.async {
        mTopicsManager.getTopics(request)
      }.asListenableFuture()
    }
  }

  /**
   * Requests topics asynchronously.
   *
   * @param request A GetTopicsRequest to configure the Topics fetch.
   * @return A future with the topics response.
   */
  abstract fun getTopicsAsync(
    request: GetTopicsRequest,
  ): ListenableFuture<GetTopicsResponse>

  companion object {
    /**
     * Creates a [TopicsManagerFutures] instance.
     *
     * @param context The context.
     * @return A [TopicsManagerFutures] instance, or `null` if no [TopicsManager] is available.
     */
    @JvmStatic
    fun fromContext(context: Context): TopicsManagerFutures? {
      val topicsManager = TopicsManager.get(context)
      // Returns null when TopicsManager.get gives no manager for this context.
      return topicsManager?.let { Api33Ext4JavaImpl(it) }
    }
  }
}
