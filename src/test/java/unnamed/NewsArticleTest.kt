/*
 * Robolectric tests for the article page opened by WebviewActivity and for news videos handed to
 * the player. The article helper puts each string pair on an intent as an extra and drives the
 * activity through setup, so the page has already been loaded when a test reads it. The tests then
 * check the WebView's shadow for the last loaded URL and its extra headers, and check the action
 * bar for title and subtitle. The video test follows the start intent that VideoPlayerLauncher
 * records, opens VideoPlayerActivity from it and checks the player's media item.
 */
package unnamed

import android.content.Intent
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.ui.WebviewActivity
import common.views.video_player.VideoItem
import common.views.video_player.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class NewsArticleTest {

    /**
     * With no pairs the intent carries no linkUrl at all, which is the case the second test uses
     * to expect a finishing activity.
     */
    private fun article(vararg extras: Pair<String, String>): WebviewActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebviewActivity::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun articleOfTheNewsServerIsLoadedWithTheKeyAndCanBeTranslated() {
        // This is the news server's view path with id 2 appended, the kind of URL for which the
        // Bearer header with the apiKey extra is expected.
        val url = ApiHosts.url("https://news.newsapp.example/api/news/view/") + "2"
        val activity = article("linkUrl" to url, "apiKey" to "k1", "articlePublisher" to "Chain Daily", "articleTitle" to "Upgrade")
        val web = shadowOf(activity.findViewById<WebView>(R.id.webview))
        assertEquals(url, web.lastLoadedUrl)
        assertEquals("Bearer k1", web.lastAdditionalHttpHeaders["Authorization"])
        assertEquals("Chain Daily", activity.supportActionBar!!.title)
        assertEquals("Upgrade", activity.supportActionBar!!.subtitle)

        // Translation is started through the options item; the new URL must carry tl= with the
        // current language's code (English when the code is unknown) and end with u= and the
        // original URL encoded as UTF-8.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_translate))
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("tl=" + Language.fromCode(LocaleHelper.currentLanguage(), Language.English)!!.code))
        assertTrue(web.lastLoadedUrl.endsWith("u=" + java.net.URLEncoder.encode(url, "UTF-8")))
        assertTrue(web.lastAdditionalHttpHeaders.isNullOrEmpty()) // the key goes to the news server only
    }

    @Test
    fun otherPagesGetNoKeyAndNoLinkClosesThePage() {
        // A URL on any other host is loaded with no extra headers, even though the intent is
        // otherwise well formed.
        val activity = article("linkUrl" to "https://reddit.example/r/Bitcoin/comments/r1")
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.webview)).lastAdditionalHttpHeaders.isNullOrEmpty())
        assertTrue(article().isFinishing)
    }

    @Test
    fun videoOfANewsItemPlaysInThePlayer() {
        // A bare FragmentActivity is enough as the host, since only the intent it starts is
        // checked.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        VideoPlayerLauncher.openVideo(host, VideoItem("https://news.example/video/5.mp4"))
        // nextStartedActivity removes the recorded intent, and that same intent then builds the
        // player activity.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)

        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, started).setup()
        val view = player.get().findViewById<StyledPlayerView>(R.id.video_view)
        assertEquals("https://news.example/video/5.mp4", view.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // Pausing the player activity must leave its player in STATE_IDLE.
        player.pause()
        assertTrue(view.player!!.playbackState == com.google.android.exoplayer2.Player.STATE_IDLE)
    }
}
