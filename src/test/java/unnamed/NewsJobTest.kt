/*
 * End-to-end Robolectric tests for the news screen of MainActivity, backed by Backend.
 * Backend.server is started once per class before the app builds its clients, and App.appRoot is
 * pointed at Backend before every test, so screens launched afterwards read its feeds. Each test
 * opens news through the drawer or a launch intent, waits on the asynchronous loads with
 * Drawer.until, then reads adapters and started intents through Robolectric shadows. The tests
 * cover the feed order and its ad slot requests, which screen a tapped item opens, Reddit posts,
 * the empty placeholders, and the coin tag filter with its two-tag limit.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import com.oblabex.cryptocyrrency.presentation.ui.WebviewActivity
import common.views.video_player.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsJobTest {

    companion object {
        // The app's clients are built when the app starts, so the stand-in must run before.
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // The value is thrown away; reading the property is all that is needed.
            Backend.server
        }
    }

    @Before
    fun backend() {
        // This runs before every test and ahead of any scenario the test launches.
        App.appRoot = Backend.appRoot()
    }

    /**
     * Items that are not a NewsItem are dropped by the safe cast, so the list holds only news
     * titles.
     */
    private fun ListView.titles() = (0 until adapter.count).mapNotNull { (adapter.getItem(it) as? NewsItem)?.title }

    /**
     * The click goes to the list's item listener with id 0, and the intent it starts is taken from
     * the MainActivity shadow, so the list's context must be that activity.
     */
    private fun click(list: ListView, position: Int): Intent {
        list.performItemClick(list, position, 0)
        return shadowOf(list.context as MainActivity).nextStartedActivity
    }

    @Test
    fun newsFromTheDrawerListsTheFeedOpensArticlesVideosAndRedditPosts() = MainScreen.scenario().use {
        // This is the count of Coinzilla native ad requests before the feed opens, 0 if that zone
        // was never asked, so the later check counts only new requests.
        val adsAsked = Backend.server.nativeAds[CoinzillaConstants.ZONE_ID] ?: 0
        it.onActivity { a -> Drawer.tap(a, R.id.nav_news) }
        lateinit var list: ListView
        it.onActivity { a -> list = a.findViewById(R.id.list_news) }
        // The feed loads asynchronously, so the test waits for rows before reading them.
        Drawer.until { list.adapter.count > 0 }
        // the English items of the news server, latest first
        assertEquals(listOf("XRP slips as traders take profits", "Solana and Ethereum lead weekly gains among large caps",
                "Ethereum developers set date for the next network upgrade", "Bitcoin holds above key level as ETF inflows continue"),
                list.titles().filter { t -> !t.startsWith("nativead") }.take(4))
        // more than 5 items hold an ad slot: its native ad is asked for down the chain (no 0xOptimal fill, then Coinzilla)
        val asked = { (Backend.server.nativeAds[CoinzillaConstants.ZONE_ID] ?: 0) > adsAsked }
        // The assert checks the condition again after the wait, so a wait that ends without a new
        // request still fails the test.
        Drawer.until(asked)
        assertTrue(asked())

        // The index that titles() gives is used directly as the list position to click.
        val article = click(list, list.titles().indexOf("XRP slips as traders take profits"))
        assertEquals(WebviewActivity::class.java.name, article.component!!.className)
        // The XRP item has id 4, so its article URL is the news server's view path plus 4.
        assertEquals(ApiHosts.url("https://news.newsapp.example/api/news/view/") + "4", article.getStringExtra("linkUrl"))
        assertEquals("XRP slips as traders take profits", article.getStringExtra("articleTitle"))
        val video = click(list, list.titles().indexOf("Solana and Ethereum lead weekly gains among large caps"))
        assertEquals(VideoPlayerActivity::class.java.name, video.component!!.className)

        it.onActivity { a -> shadowOf(a).clickMenuItem(R.id.news_source_reddit) }
        lateinit var reddit: ListView
        it.onActivity { a -> reddit = a.findViewById(R.id.list_reddit) }
        // The adapter can still be null before the Reddit list is set up, and in that case the
        // count is treated as 0.
        Drawer.until { reddit.adapter?.count ?: 0 > 0 }
        // r/CryptoCurrency's posts, hot (highest score) first
        assertEquals(listOf("What I learned from five years of DCA", "Daily discussion thread"),
                (0 until reddit.adapter.count).map { i -> (reddit.adapter.getItem(i) as RedditPost).title })
        // A Reddit post opens with the subreddit's name as the publisher.
        assertEquals("r/CryptoCurrency", click(reddit, 0).getStringExtra("articlePublisher"))
    }

    /**
     * Launches MainActivity on the news fragment with the given extras, waits until some activity
     * start is recorded, and returns that intent; use closes the scenario afterwards.
     */
    private fun startedFrom(extras: Map<String, String>): Intent? {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("fragmentToOpen", "news")
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return ActivityScenario.launch<MainActivity>(intent).use { s ->
            var started: Intent? = null
            s.onActivity { a -> Drawer.until { shadowOf(a).peekNextStartedActivity() != null }; started = shadowOf(a).nextStartedActivity }
            started
        }
    }

    @Test
    fun aPendingArticleOpensOnStartWithTheKeyOnlyForTheNewsServer() {
        // An article on another host keeps its URL, title and publisher but must not get the
        // apiKey extra.
        val site = startedFrom(mapOf("url" to "https://news.example/articles/xrp-slips", "publisher" to "Coin Desk Weekly", "title" to "XRP slips"))!!
        assertEquals(WebviewActivity::class.java.name, site.component!!.className)
        assertEquals("https://news.example/articles/xrp-slips", site.getStringExtra("linkUrl"))
        assertEquals("XRP slips", site.getStringExtra("articleTitle"))
        assertFalse(site.hasExtra("apiKey"))

        // A URL built on the news API host does get the apiKey extra.
        val server = startedFrom(mapOf("url" to ApiHosts.url("https://news-api.example/api/") + "news/view/2"))!!
        assertTrue(server.hasExtra("apiKey"))
    }

    @Test
    fun anEmptyFeedShowsThePlaceholderAndAnEmptySubredditItsText() {
        // The preferences are written before the scenario starts so the screen reads them when it
        // opens; Backend has no items for Italian or for r/Dogecoin.
        Prefs.putString("newslanguage", "it")
        Prefs.putString("subreddit_selected", "r/Dogecoin")
        MainScreen.scenario().use {
            it.onActivity { a -> Drawer.tap(a, R.id.nav_news) }
            it.onActivity { a ->
                Drawer.until { a.findViewById<View>(R.id.rss_list_container).visibility == View.VISIBLE }
                assertEquals(0, a.findViewById<ListView>(R.id.list_news).adapter.count)
                assertEquals(View.VISIBLE, a.findViewById<View>(R.id.news_placeholder).visibility)

                shadowOf(a).clickMenuItem(R.id.news_source_reddit)
                Drawer.until { a.findViewById<View>(R.id.reddit_list_container).visibility == View.VISIBLE }
                assertEquals(0, a.findViewById<ListView>(R.id.list_reddit).adapter.count)
                assertEquals(View.VISIBLE, a.findViewById<View>(R.id.no_subreddit_text).visibility)
            }
        }
    }

    @Test
    fun coinTagsFilterTheFeedAndAThirdNeedsPro() {
        // These three symbols become the tags of the cloud.
        Prefs.putString("rss_news_coinsyms", "BTC,ETH,XRP")
        MainScreen.scenario().use {
            it.onActivity { a -> Drawer.tap(a, R.id.nav_news) }
            it.onActivity { a ->
                val list = a.findViewById<ListView>(R.id.list_news)
                val shown = { list.titles().filter { t -> !t.startsWith("nativead") } }
                // With no tag selected, all 8 news items are shown.
                Drawer.until { shown().size == 8 }
                val cloud = a.findViewById<android.view.ViewGroup>(R.id.tag_cloud_rss)
                val tag = { sym: String -> (0 until cloud.childCount).map { i -> cloud.getChildAt(i) }
                        .first { v -> v.findViewById<android.widget.TextView>(R.id.item_cloud_tag_title)?.text == sym } }

                tag("BTC").performClick()
                // Selecting BTC leaves only the one Bitcoin item.
                Drawer.until { shown().size == 1 }
                assertEquals(listOf("Bitcoin holds above key level as ETF inflows continue"), shown())
                tag("ETH").performClick()
                // Adding ETH shows items that match either tag: the BTC item plus two Ethereum
                // ones, 3 in all.
                Drawer.until { shown().size == 3 }
                assertEquals(listOf("Solana and Ethereum lead weekly gains among large caps",
                        "Ethereum developers set date for the next network upgrade", "Bitcoin holds above key level as ETF inflows continue"), shown())

                // A third tag is refused: XRP stays unselected, the stored selection stays
                // BTC,ETH, and a snackbar offers the upgrade.
                tag("XRP").performClick()
                assertFalse(tag("XRP").isSelected)
                assertEquals("BTC,ETH", Prefs.getString("rss_news_coinsyms_selected", ""))
                // The snackbar appears asynchronously, so the test waits for its text view first.
                Drawer.until { a.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text) != null }
                assertEquals(a.getString(R.string.upgrade_to_remove_news_filter_limit),
                        a.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
            }
        }
    }
}
