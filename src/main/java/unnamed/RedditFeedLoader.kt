/*
 * Loads a subreddit's posts from Reddit's JSON listing (reddit.com/r/<name>/<hot|new>.json, moved
 * by the ApiHosts setting like the app's servers) on a background thread and hands the page to the
 * callback on the main thread; a failed load hands an empty page (no data).
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import okhttp3.Request
import java.util.concurrent.Executors

object RedditFeedLoader {

    private val executor = Executors.newSingleThreadExecutor()

    fun interface Callback {
        fun onResult(result: RedditResult)
    }

    class FetchTask(private val callback: Callback) {
        /** params: the subreddit's name (without "r/") and the order, "hot" or "new". */
        fun execute(vararg params: String) {
            val url = ApiHosts.url("https://www.reddit.com/r/" + params[0] + "/" + params[1] + ".json")
            executor.execute {
                val result = try {
                    AppRoot.httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (response.isSuccessful) Gson().fromJson(response.body!!.charStream(), RedditResult::class.java) else null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                Handler(Looper.getMainLooper()).post { callback.onResult(result ?: RedditResult()) }
            }
        }
    }
}
