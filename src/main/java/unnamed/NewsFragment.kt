/*
 * Shows a news screen that switches between an RSS article feed and a Reddit post feed. The choice
 * is kept in the "newssource" preference (0 for RSS, 1 for Reddit), which the handlers read before
 * acting. onViewCreated wires the search box, the sort buttons and two tag clouds (coin symbols
 * for RSS, subreddits for Reddit), then loads the active source. Filter state lives in
 * comma-joined preference strings: the get* helpers read them back into lists, and the lists are
 * rewritten after each change, so tag views and stored lists must be changed together. RSS loads
 * go through refreshNews, which hands filter terms to the adapter and then calls loadRssNews;
 * Reddit loads go through loadReddit.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.data.network.AppApiKey
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.dialog.alerts.alert_dialogs.CancelableAlertDialog
import com.oblabex.cryptocyrrency.presentation.ui.WebviewActivity
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar
import common.views.video_player.VideoItem
import io.realm.Realm
import java.io.UnsupportedEncodingException
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.TimeUnit

class NewsFragment : BaseFragment() {

    /**
     * Hidden by refreshNews and loadReddit while a load runs, and shown again only after a
     * successful RSS load.
     */
    private var rssListContainer: View? = null
    /**
     * Created in onViewCreated; most methods dereference it with !!, so they must run after the
     * view exists. onDestroy disposes its subscriptions.
     */
    private var newsAdapter: NewsListAdapter? = null
    private var newsListView: ListView? = null
    /**
     * Its GONE/VISIBLE state is both the panel toggle and the answer returned by isFiltersVisible
     * while RSS is active.
     */
    private var rssFiltersLayout: View? = null
    private var searchEditText: AutoCompleteTextView? = null
    private var rssTagCloud: FlexboxLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Set only by showFilterTutorial; hideFilters dismisses it if it is still showing.
     */
    private var filterTutorial: FilterTooltip? = null
    private var rssAlertDialog: CancelableAlertDialog? = null
    private var redditAlertDialog: CancelableAlertDialog? = null

    private var redditListContainer: View? = null
    private var redditAdapter: RedditAdapter? = null
    private var redditListView: ListView? = null
    private var noSubredditText: TextView? = null
    private var redditFiltersLayout: View? = null
    private var redditTagCloud: FlexboxLayout? = null

    /**
     * pendingUrl, pendingPublisher and pendingTitle are filled by setPendingArticle and consumed
     * once in onViewCreated, which clears only pendingUrl, the field it checks.
     */
    private var pendingUrl: String? = null
    private var pendingPublisher: String? = null
    private var pendingTitle: String? = null

    /**
     * Badge on the filter action view. For RSS it is visible while search text or a selected coin
     * exists; for Reddit it is always hidden.
     */
    private var filterBadge: TextView? = null
    /**
     * Stored so that the menu helpers can change items later; while it is null, those helpers do
     * nothing.
     */
    private var menu: Menu? = null
    private val newsRepository: NewsRepository = KoinUtils.get(NewsRepository::class.java)
    /**
     * Starts at construction time and moves forward only on a successful RSS load; onScreenShown
     * compares it against a 15-minute window.
     */
    private var lastRefreshTime: Long = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenName(ScreenName.News)
        setHasOptionsMenu(true)
        // Retaining the instance keeps fields such as pendingUrl and lastRefreshTime across
        // configuration changes, while views are rebuilt in onViewCreated.
        setRetainInstance(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first avoids duplicate items if the menu is created again for this fragment.
        menu.clear()
        inflater.inflate(R.menu.menu_newsfragment, menu)
        this.menu = menu
        setMenuItemTitle(R.id.action_newslang, getLanguage().uppercase(Locale.getDefault()))
        val menuItem = menu.findItem(R.id.action_filter)
        val actionView = menuItem.actionView
        // The custom action view receives the click, so it is forwarded to onOptionsItemSelected,
        // where the filter panel is toggled.
        actionView!!.setOnClickListener { v -> onOptionsItemSelected(menuItem!!) }
        filterBadge = actionView.findViewById(R.id.tvBadge) as TextView
        val actionIw = actionView.findViewById(R.id.iwAction) as ImageView
        actionIw.setImageResource(R.drawable.ic_new_funnel_24dp)
        // A source value other than 0 or 1 leaves the titles and icons as inflated from the menu
        // resource.
        when (Prefs.getInt("newssource", 0)) {
            0 -> {
                setMenuItemTitle(R.id.action_newssource, getString(R.string.menu_news_rss))
                setMenuItemIcon(R.id.action_newssource, R.drawable.ic_new_feed_24dp)
                updateFilterBadge()
            }
            1 -> {
                setMenuItemTitle(R.id.action_newssource, getString(R.string.menu_news_reddit))
                setMenuItemIcon(R.id.action_newssource, R.drawable.ic_new_reddit_24dp)
                // The language item applies only to RSS, so it is hidden while Reddit is the
                // source.
                hideMenuItem(R.id.action_newslang)
                filterBadge?.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // newsAdapter is assigned in onViewCreated, so this assumes the view was created at least
        // once.
        newsAdapter!!.disposables.dispose()
    }

    /**
     * Takes effect only if called before onViewCreated runs, because the pending article is opened
     * there.
     */
    fun setPendingArticle(url: String?, publisher: String?, title: String?) {
        pendingUrl = url
        pendingPublisher = publisher
        pendingTitle = title
    }

    /**
     * Always returns true, so every item, including unknown ids, is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Toggles the panel of the active source. The tutorial is offered only when the RSS
            // panel opens, and the same FeedRSSFilter event is logged for both sources.
            R.id.action_filter -> {
                when (Prefs.getInt("newssource", 0)) {
                    0 -> {
                        if (rssFiltersLayout!!.visibility == View.GONE) {
                            rssFiltersLayout!!.visibility = View.VISIBLE
                            showFilterTutorial()
                        } else {
                            rssFiltersLayout!!.visibility = View.GONE
                        }
                    }
                    1 -> if (redditFiltersLayout!!.visibility == View.GONE) {
                        redditFiltersLayout!!.visibility = View.VISIBLE
                    } else {
                        redditFiltersLayout!!.visibility = View.GONE
                    }
                }
                logEvent(FilterEvent.FeedRSSFilter)
            }
            // The menu title changes for any source, but the language is stored and the feed
            // reloaded only for RSS. Example: picking news_language_fr while on Reddit shows "FR"
            // but leaves "newslanguage" unchanged.
            R.id.news_language_de, R.id.news_language_en, R.id.news_language_es, R.id.news_language_fr, R.id.news_language_ru, R.id.news_language_it, R.id.news_language_nl, R.id.news_language_pt -> {
                val language = languageCodeFor(item)
                setMenuItemTitle(R.id.action_newslang, language.uppercase(Locale.getDefault()))
                if (Prefs.getInt("newssource", 0) == 0) {
                    Prefs.putString("newslanguage", language)
                    refreshNews()
                }
                val params = createEvent()
                params.putString(AnalyticsParam.Language, language)
                Analytics.logEvent(FilterEvent.LanguageFeedRSS, params)
            }
            // Switching to RSS restores the language item, stores source 0, starts the spinner,
            // reloads, collapses both panels and recomputes the badge from the current search text
            // and selected coins.
            R.id.news_source_news -> {
                setMenuItemTitle(R.id.action_newslang, getLanguage().uppercase(Locale.getDefault()))
                showMenuItem(R.id.action_newslang)
                setMenuItemTitle(R.id.action_newssource, getString(R.string.menu_news_rss))
                setMenuItemIcon(R.id.action_newssource, R.drawable.ic_new_feed_24dp)
                Prefs.putInt("newssource", 0)
                swipeRefresh!!.isRefreshing = true
                refreshNews()
                rssFiltersLayout!!.visibility = View.GONE
                redditFiltersLayout!!.visibility = View.GONE
                updateFilterBadge()
                logEvent(FilterEvent.FeedRSS)
            }
            // Switching to Reddit stores source 1 and hides the language item, both panels and the
            // badge before loading posts.
            R.id.news_source_reddit -> {
                hideMenuItem(R.id.action_newslang)
                setMenuItemTitle(R.id.action_newssource, getString(R.string.menu_news_reddit))
                setMenuItemIcon(R.id.action_newssource, R.drawable.ic_new_reddit_24dp)
                Prefs.putInt("newssource", 1)
                rssFiltersLayout!!.visibility = View.GONE
                redditFiltersLayout!!.visibility = View.GONE
                filterBadge!!.visibility = View.GONE
                swipeRefresh!!.isRefreshing = true
                loadReddit()
                logEvent(FilterEvent.RedditFeed)
            }
        }
        return true
    }

    override fun onPause() {
        if (newsAdapter != null) {
            // Items are marked read before super.onPause, while the adapter still holds the
            // current list.
            newsAdapter!!.markAsRead()
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rssFiltersLayout = view.findViewById(R.id.layout_news_filters)
        // TextUtils.split returns an empty array for an empty string, so the first run starts with
        // an empty history. This mutable list is shared by the listeners below and mutated by
        // addSearchHistory.
        val history = ArrayList(listOf(*TextUtils.split(Prefs.getString("news_search_history", ""), ",")))
        rssAlertDialog = view.findViewById(R.id.cancelable_alert_dialog_rss)
        redditAlertDialog = view.findViewById(R.id.cancelable_alert_dialog_reddit)
        // Each dialog view is optional in the layout, so binding happens only when it is found.
        if (rssAlertDialog != null) rssAlertDialog!!.bindAlertDialog(AlertScreen.NewsRssScreen)
        if (redditAlertDialog != null) redditAlertDialog!!.bindAlertDialog(AlertScreen.NewsRedditScreen)

        searchEditText = view.findViewById(R.id.edit_search)
        // Suggestions from the history appear after a single typed character.
        searchEditText?.threshold = 1
        searchEditText?.setAdapter(ArrayAdapter(requireContext(),
                android.R.layout.simple_dropdown_item_1line, history))
        val clearIcon = view.findViewById(R.id.icon_search) as ImageView
        // The clear icon works as a two-state button through its tag: "search" means a click
        // submits the typed query, and "clear" means a click empties the box.
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clearIcon.setImageResource(R.drawable.ic_new_delete_24dp)
                clearIcon.tag = "search"
                clearIcon.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Returns false, so the normal touch handling (focus, cursor placement) still runs after
        // the dropdown is shown.
        searchEditText?.setOnTouchListener { v, event ->
            searchEditText?.showDropDown()
            logEvent(FilterEvent.FilterSearchBarFeedRSS)
            false
        }
        // Done submits the query. A non-empty query is trimmed and saved to history; an empty one
        // hides the icon. The tag becomes "clear" and the feed reloads with the new text.
        searchEditText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                searchEditText?.clearFocus()
                KeyboardUtils.hideKeyboard(searchEditText, context)
                var searchQuery = searchEditText?.text.toString()
                if (searchQuery.isNotEmpty()) {
                    // Drops leading and trailing characters up to the space, as Java trim does.
                    // Example: "  halving " becomes "halving".
                    searchQuery = searchQuery.trim { it <= ' ' }
                    addSearchHistory(searchQuery, history)
                    clearIcon.setImageResource(R.drawable.ic_new_delete_24dp)
                } else {
                    clearIcon.visibility = View.GONE
                }
                clearIcon.tag = "clear"
                refreshNews()
                updateFilterBadge()
            }
            false
        }
        // In "search" mode a click behaves like the Done key. In "clear" mode it empties the box.
        // Both paths reload the feed and recompute the badge.
        clearIcon.setOnClickListener { v ->
            searchEditText?.clearFocus()
            KeyboardUtils.hideKeyboard(searchEditText, context)
            if (clearIcon.tag == "search") {
                var searchQuery = searchEditText?.text.toString()
                if (searchQuery.isNotEmpty()) {
                    searchQuery = searchQuery.trim { it <= ' ' }
                    addSearchHistory(searchQuery, history)
                    clearIcon.setImageResource(R.drawable.ic_new_delete_24dp)
                } else {
                    clearIcon.visibility = View.GONE
                }
                clearIcon.tag = "clear"
            } else {
                searchEditText?.setText("")
                // setText above fires onTextChanged, which makes the icon visible with tag
                // "search", so hiding must come after that call. The tag stays "search", and the
                // next typed character shows the icon in submit mode.
                clearIcon.visibility = View.GONE
            }
            refreshNews()
            updateFilterBadge()
        }
        val sortLatest = view.findViewById(R.id.iw_sort_latest) as ImageButton
        val sortHot = view.findViewById(R.id.iw_sort_hot) as ImageButton
        // Any stored value other than the Latest value selects the hot button.
        val selectedFilter = Prefs.getString("news_sorting", NewsSortType.Latest.value)
        if (selectedFilter == NewsSortType.Latest.value) {
            sortLatest.isSelected = true
        } else {
            sortHot.isSelected = true
        }
        // A click on the already selected button does nothing, which avoids a redundant reload.
        sortLatest.setOnClickListener { v ->
            if (!sortLatest.isSelected) {
                sortLatest.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click_anim))
                sortLatest.isSelected = true
                sortHot.isSelected = false
                Prefs.putString("news_sorting", NewsSortType.Latest.value)
                refreshNews()
                logEvent(FilterEvent.FilterLatestFeedRSS)
            }
        }
        sortHot.setOnClickListener { v ->
            if (!sortHot.isSelected) {
                sortHot.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click_anim))
                sortHot.isSelected = true
                sortLatest.isSelected = false
                // The hot button stores the Top sort value, which loadRssNews later sends with the
                // request.
                Prefs.putString("news_sorting", NewsSortType.Top.value)
                refreshNews()
                logEvent(FilterEvent.FilterHottestFeedRSS)
            }
        }
        rssTagCloud = view.findViewById(R.id.tag_cloud_rss)
        val addRssCoinTagButton = rssTagCloud?.findViewById<ImageButton>(R.id.add_rss_tag_button)
        // A coin already in the stored list is ignored apart from the log event. A new coin is
        // stored, selected if the limits allow it, and shown as a tag. If the selection is
        // refused, the tag is still added, but unselected, because isCoinSelected then returns
        // false.
        addRssCoinTagButton?.setOnClickListener {
            CurrencyPicker.showCoinPicker(childFragmentManager) { coinInfo, _ ->
                if (addRssCoin(coinInfo.symbol)) {
                    toggleCoinFilter(coinInfo.symbol, true)
                    addCoinTag(coinInfo.symbol, coinInfo.id)
                    refreshNews()
                }
                logEvent(FilterEvent.FilterCoinSymbolAddFeedRSS)
            }
        }

        // Rebuilds the coin tags from the stored list. A symbol with no CoinInfo row gets an empty
        // slug, so its tag is created without a logo URL.
        val rssCoins = getRssCoinSymbols()
        val realm = Realm.getDefaultInstance()
        for (symbol in rssCoins) {
            val info = realm.where(CoinInfo::class.java)
                    .equalTo("symbol", symbol).findFirst()
            if (info != null) {
                val slug = info.slug
                addCoinTag(symbol, slug)
            }
            else addCoinTag(symbol, "")
        }
        // Only the slug strings read in the loop are used after this point, so the instance can be
        // closed here.
        realm.close()

        rssListContainer = view.findViewById(R.id.rss_list_container)
        newsListView = view.findViewById(R.id.list_news)
        // Text articles open in the web view with the article URL and the API key; video items
        // open in the player. The adapter is read at click time, so creating it after this
        // listener is fine.
        newsListView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            logEvent(FilterEvent.FeedRSSContainer)
            newsAdapter!!.getItem(position)?.let { newsArticle ->
                when (newsArticle.type) {
                    NewsItemType.Text -> {
                        val intent = Intent(requireActivity(), WebviewActivity::class.java)
                        intent.putExtra("linkUrl", newsAdapter!!.getNewsUrl(position))
                        intent.putExtra("apiKey", AppApiKey(AppPrefs.getInstance()).getApiKey())
                        intent.putExtra("articlePublisher", newsArticle.source)
                        intent.putExtra("articleLang", getLanguage())
                        intent.putExtra("articleTitle", newsArticle.title)
                        startActivity(intent)
                    }
                    NewsItemType.Video -> {
                        openVideo(position)
                    }
                }
            }
        }
        newsAdapter = NewsListAdapter(activity)
        newsListView?.adapter = newsAdapter
        swipeRefresh = view.findViewById(R.id.swipe)
        // Pull-to-refresh reloads whichever source is active. The layout turns the spinner on
        // itself, and the load callbacks turn it off.
        swipeRefresh?.setOnRefreshListener {
            if (Prefs.getInt("newssource", 0) == 1) loadReddit() else refreshNews()
        }
        redditFiltersLayout = view.findViewById(R.id.layout_reddit_filters)
        val sortLatestReddit = view.findViewById(R.id.iw_sort_latest_reddit) as ImageButton
        val sortHotReddit = view.findViewById(R.id.iw_sort_hot_reddit) as ImageButton
        // When the preference is missing, the default true selects the hot button.
        if (Prefs.getBoolean("reddit_top_first", true)) {
            sortHotReddit.isSelected = true
        } else {
            sortLatestReddit.isSelected = true
        }
        // The Reddit sort buttons mirror the RSS ones but store a boolean, which loadReddit turns
        // into "hot" or "new".
        sortLatestReddit.setOnClickListener { v ->
            if (!sortLatestReddit.isSelected) {
                sortLatestReddit.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click_anim))
                sortLatestReddit.isSelected = true
                sortHotReddit.isSelected = false
                Prefs.putBoolean("reddit_top_first", false)
                loadReddit()
            }
        }
        sortHotReddit.setOnClickListener { v ->
            if (!sortHotReddit.isSelected) {
                sortHotReddit.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click_anim))
                sortHotReddit.isSelected = true
                sortLatestReddit.isSelected = false
                Prefs.putBoolean("reddit_top_first", true)
                loadReddit()
            }
        }
        redditTagCloud = view.findViewById(R.id.tag_cloud_reddit)
        val addSubredditButton = redditTagCloud?.findViewById<ImageButton>(R.id.add_subreddit_button)
        addSubredditButton?.setOnClickListener { showAddSubredditDialog() }
        // Tags are added in stored order, so the first tag matches subreddits[0]; removeSubreddit
        // and the tag delete handler both rely on this.
        for (subreddit in getSubreddits()) {
            addSubredditTag(subreddit)
        }
        redditListContainer = view.findViewById(R.id.reddit_list_container)
        redditListView = redditListContainer?.findViewById<ListView>(R.id.list_reddit)
        noSubredditText = redditListContainer?.findViewById<TextView>(R.id.no_subreddit_text)
        // Reddit posts open in the same web view, with publisher and title taken from the
        // RedditPost, and without an API key.
        redditListView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val intent = Intent(requireActivity(), WebviewActivity::class.java)
            intent.putExtra("linkUrl", redditAdapter!!.getPostUrl(position))
            intent.putExtra("articlePublisher", (redditAdapter!!.getItem(position)!! as RedditPost).publisher)
            intent.putExtra("articleTitle", (redditAdapter!!.getItem(position)!! as RedditPost).title)
            intent.putExtra("articleLang", getLanguage())
            startActivity(intent)
        }
        // Clearing pendingUrl makes the article open only once, even when the retained fragment
        // rebuilds its view.
        if (pendingUrl != null) {
            openPendingArticle()
            pendingUrl = null
        }
        // Initial load for the stored source; any other stored value loads nothing.
        when (Prefs.getInt("newssource", 0)) {
            0 -> refreshNews()
            1 -> loadReddit()
        }
    }

    /**
     * Collapses only the active source's panel. For RSS it first dismisses the tutorial tooltip,
     * which is anchored inside that panel.
     */
    fun hideFilters() {
        when (Prefs.getInt("newssource", 0)) {
            0 -> {
                if (filterTutorial != null && filterTutorial!!.isShowing()) {
                    filterTutorial!!.dismiss()
                }
                rssFiltersLayout!!.visibility = View.GONE
            }
            1 -> redditFiltersLayout!!.visibility = View.GONE
        }
    }

    /**
     * Auto-refresh applies only to RSS, and only after more than 15 minutes since the last
     * successful load. Example: shown 14 minutes after a load it does nothing; at 16 minutes it
     * reloads.
     */
    override fun onScreenShown() {
        if (Prefs.getInt("newssource", 0) == 0 &&
                System.currentTimeMillis() - lastRefreshTime > TimeUnit.MINUTES.toMillis(15)) {
            refreshNews()
        }
    }

    /**
     * Returns false for a source value other than 0 or 1.
     */
    fun isFiltersVisible(): Boolean {
        when (Prefs.getInt("newssource", 0)) {
            0 -> return rssFiltersLayout!!.visibility == View.VISIBLE
            1 -> return redditFiltersLayout!!.visibility == View.VISIBLE
        }
        return false
    }

    private fun openPendingArticle() {
        try {
            val intent = Intent(requireActivity(), WebviewActivity::class.java)
            intent.putExtra("linkUrl", pendingUrl)
            intent.putExtra("articlePublisher", pendingPublisher)
            intent.putExtra("articleTitle", pendingTitle)
            intent.putExtra("articleLang", getLanguage())
            // The API key is attached only when the URL starts with the news API base, so links to
            // other hosts do not receive it.
            if (pendingUrl!!.startsWith(ApiHosts.url("https://news-api.example/api/"))) {
                intent.putExtra("apiKey", AppApiKey(AppPrefs.getInstance()).getApiKey())
            }
            if (activity != null) {
                requireActivity().setTitle(R.string.menu_entry_news)
            }
            startActivity(intent)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the coin from both the stored list and the selection. The badge is recomputed only
     * if the selection actually changed.
     */
    private fun removeRssCoin(coinSym: String) {
        val coinSyms = getRssCoinSymbols()
        if (coinSyms.contains(coinSym)) {
            coinSyms.remove(coinSym)
            Prefs.putString("rss_news_coinsyms", TextUtils.join(",", coinSyms))
        }
        val selectedCoinSyms = getSelectedCoinSymbols()
        if (selectedCoinSyms.contains(coinSym)) {
            selectedCoinSyms.remove(coinSym)
            Prefs.putString("rss_news_coinsyms_selected", TextUtils.join(",", selectedCoinSyms))
            updateFilterBadge()
        }
        logEvent(FilterEvent.FilterCoinDeleteFeedRSS)
    }

    /**
     * If the removed subreddit was selected, the selection moves to the first remaining one, or to
     * "r/CryptoCurrency" when none remain. Example: with [r/CryptoCurrency, r/Bitcoin] and
     * r/CryptoCurrency selected, removing it selects r/Bitcoin.
     */
    private fun removeSubreddit(subreddit: String) {
        val subreddits = getSubreddits()
        if (subreddits.contains(subreddit)) {
            subreddits.remove(subreddit)
            Prefs.putString("subreddits", TextUtils.join(",", subreddits))
        }
        if (getSelectedSubreddit() == subreddit) {
            if (subreddits.size > 0) {
                Prefs.putString("subreddit_selected", subreddits[0])
            } else {
                Prefs.putString("subreddit_selected", "r/CryptoCurrency")
            }
        }
    }

    /**
     * Writes the preference only when the selection actually changes.
     */
    private fun selectSubreddit(subreddit: String) {
        if (getSelectedSubreddit() != subreddit) {
            Prefs.putString("subreddit_selected", subreddit)
        }
    }

    /**
     * This helper and the other menu helpers do nothing before the menu exists, and skip ids that
     * the menu does not contain.
     */
    private fun setMenuItemIcon(id: Int, res: Int) {
        if (menu != null) {
            val item = menu!!.findItem(id)
            item?.setIcon(res)
        }
    }

    private fun setMenuItemTitle(id: Int, title: String) {
        if (menu != null) {
            val item = menu!!.findItem(id)
            item?.title = title
        }
    }

    private fun showMenuItem(id: Int) {
        if (menu != null) {
            val item = menu!!.findItem(id)
            item?.isVisible = true
        }
    }

    private fun showFilterTutorial() {
        // Shown at most once: skipped when the list has no items or when the flag is already set.
        // The flag is set right after showing.
        if (newsAdapter!!.isEmpty() || Prefs.getBoolean("news_rss_tutorial", false)) {
            return
        }
        filterTutorial = FilterTooltip.Builder(requireContext())
                .anchorView(rssTagCloud!!.getChildAt(0))
                .text(getString(R.string.click_to_enable_or_disable_filter))
                .gravity(Gravity.BOTTOM)
                .setCancelable(true)
                .setOutsideTouchable(false)
                .textColor(resources.getColor(R.color.colorWhiteText))
                .backgroundColor(resources.getColor(R.color.accent_royal_blue))
                .arrowColor(resources.getColor(R.color.accent_royal_blue))
                .build()
        filterTutorial?.show()
        Prefs.putBoolean("news_rss_tutorial", true)
    }

    private fun showAddSubredditDialog() {
        val builder = AlertDialog.Builder(
                requireActivity(),
                R.style.AlertDialogStyle
        )
        builder.setTitle(getString(R.string.add))
        val input = EditText(ContextThemeWrapper(activity, R.style.EditTextStyle), null, 0)
        input.inputType = InputType.TYPE_CLASS_TEXT
        // Prefills "r/" and puts the cursor after it, so the user types only the name.
        input.setText("r/")
        input.setSelection(2)
        val containerLayout = FrameLayout(requireActivity())
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Gives 10dp of vertical and 20dp of horizontal margin around the input.
        val margin = ChainUiUtils.dpToPx(10, activity)
        params.setMargins(margin * 2, margin, margin * 2, margin)
        input.layoutParams = params
        containerLayout.addView(input)
        builder.setView(containerLayout)
        builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
            val subreddit = input.text.toString().replace(",", "")
            if (!getSubreddits().contains(subreddit)) {
                addSubreddit(subreddit)
                addSubredditTag(subreddit)
            }
        }
        builder.setNegativeButton(
                R.string.cancel
        ) { dialog, which -> dialog.cancel() }
        builder.show()
    }

    /**
     * Returns false when a selection is refused, and the tag click handler flips its view only on
     * true. Deselecting is always allowed. The badge update and the log run even when nothing
     * changed.
     */
    private fun toggleCoinFilter(coinSym: String, selected: Boolean): Boolean {
        val selectedSyms = getSelectedCoinSymbols()
        if (selected) {
            if (!selectedSyms.contains(coinSym)) {
                // Without pro access, at most 2 coins can be selected, and this check runs first.
                // Example: a non-pro user with BTC and ETH selected who taps a third coin gets the
                // upgrade snackbar.
                if (!BillingUtils.hasProAccess() && selectedSyms.size >= 2) {
                    ChainUiUtils.showSnackbar(activity, rssTagCloud,
                            getString(R.string.upgrade_to_remove_news_filter_limit),
                            getString(R.string.upgrade_now), Snackbar.LENGTH_SHORT)
                    return false
                }
                // With pro access the cap is 5 selected coins.
                if (selectedSyms.size >= 5) {
                    Toast.makeText(
                            activity,
                            R.string.max_5_cryptocurrency_filters_supported,
                            Toast.LENGTH_SHORT).show()
                    return false
                }
                selectedSyms.add(coinSym)
                Prefs.putString("rss_news_coinsyms_selected", TextUtils.join(",", selectedSyms))
            }
        } else {
            if (selectedSyms.contains(coinSym)) {
                selectedSyms.remove(coinSym)
                Prefs.putString("rss_news_coinsyms_selected", TextUtils.join(",", selectedSyms))
            }
        }
        updateFilterBadge()
        logEvent(FilterEvent.FilterCoinSymbolFeedRSS)
        return true
    }

    private fun updateFilterBadge() {
        // Uses the untrimmed search text. An empty stored selection splits to an empty list, so
        // then only the text decides.
        filterBadge!!.visibility = if (searchEditText!!.text.toString().length > 0 || getSelectedCoinSymbols().size > 0) View.VISIBLE else View.GONE
    }

    private fun addCoinTag(coinSym: String?, coinSlug: String) {
        // Empty symbols are skipped, and so is the whole method when the fragment is detached,
        // because createCloudTagView needs the activity.
        if (coinSym!!.isEmpty()) {
            return
        }
        if (activity == null) {
            return
        }
        // A logo URL is built only when a slug is known; otherwise an empty string is passed.
        val tagView = ChainUiUtils.createCloudTagView(coinSym, if (coinSlug.isEmpty()) "" else ApiHosts.url("https://coin-data.example/api/coin-logo?coinslug=$coinSlug"), activity)
        if (isCoinSelected(coinSym)) {
            tagView.isSelected = true
        }
        tagView.setOnClickListener { v ->
            if (toggleCoinFilter(coinSym, if (v.isSelected) false else true)) {
                v.isSelected = !v.isSelected
                refreshNews()
            }
        }
        val iwDelete = tagView.findViewById(R.id.item_cloud_tag_delete) as ImageView
        iwDelete.setOnClickListener { v ->
            if (tagView.isEnabled) {
                val needsRecreate = isCoinSelected(coinSym)
                removeRssCoin(coinSym)
                rssTagCloud!!.removeView(tagView)
                if (needsRecreate) {
                    refreshNews()
                }
            }
        }
        // Inserting before the last child keeps the add button at the end of the cloud.
        rssTagCloud!!.addView(tagView, rssTagCloud!!.childCount - 1)
    }

    /**
     * Returns true only when the symbol was new and has been stored; callers use this to avoid
     * adding a duplicate tag.
     */
    private fun addRssCoin(coinSym: String): Boolean {
        val coinSyms = getRssCoinSymbols()
        if (!coinSyms.contains(coinSym)) {
            coinSyms.add(coinSym)
            Prefs.putString("rss_news_coinsyms", TextUtils.join(",", coinSyms))
            return true
        }
        return false
    }

    /**
     * A new term goes to the front, and the oldest terms are dropped to keep at most 10. A term
     * already present is neither added nor moved. A term containing a comma comes back as separate
     * entries after reload, because the history is stored comma-joined.
     */
    private fun addSearchHistory(term: String, history: ArrayList<String>) {
        if (!history.contains(term) && context != null) {
            history.add(0, term)
            while (history.size > 10) {
                history.removeAt(history.size - 1)
            }
            // The adapter is replaced so that the dropdown shows the updated list.
            searchEditText!!.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, history))
            Prefs.putString("news_search_history", TextUtils.join(",", history))
        }
    }

    private fun addSubreddit(subreddit: String) {
        val subreddits = getSubreddits()
        if (!subreddits.contains(subreddit)) {
            subreddits.add(subreddit)
            Prefs.putString("subreddits", TextUtils.join(",", subreddits))
        }
    }

    private fun addSubredditTag(subreddit: String?) {
        if (subreddit!!.isEmpty()) {
            return
        }
        if (activity == null) {
            return
        }
        val tagView = ChainUiUtils.createCloudTagView(subreddit, "", activity)
        if (getSelectedSubreddit() == subreddit) {
            tagView.isSelected = true
        }
        // Selection is exclusive: every child except the last (the add button) is cleared before
        // this tag is marked. A click on the selected tag does nothing.
        tagView.setOnClickListener { v ->
            if (v.isSelected) {
                return@setOnClickListener
            }
            for (i in 0 until redditTagCloud!!.childCount - 1) {
                redditTagCloud!!.getChildAt(i).isSelected = false
            }
            v.isSelected = true
            selectSubreddit(subreddit)
            loadReddit()
        }
        val iwDelete = tagView.findViewById(R.id.item_cloud_tag_delete) as ImageView
        iwDelete.setOnClickListener { v ->
            val wasSelected = getSelectedSubreddit() == subreddit
            removeSubreddit(subreddit)
            redditTagCloud!!.removeView(tagView)
            if (wasSelected) {
                // More than one child means at least one tag remains besides the add button. The
                // first tag is marked, matching removeSubreddit's choice of subreddits[0].
                if (redditTagCloud!!.childCount > 1) {
                    redditTagCloud!!.getChildAt(0).isSelected = true
                }
                loadReddit()
            }
        }
        redditTagCloud!!.addView(tagView, redditTagCloud!!.childCount - 1)
    }

    private fun getRssCoinSymbols(): MutableList<String> {
        // Defaults to "BTC,ETH" when the preference is missing. A LinkedList is returned so
        // callers can add or remove entries and write the list back.
        return LinkedList(listOf(*TextUtils.split(Prefs.getString("rss_news_coinsyms", "BTC,ETH"), ",")))
    }

    private fun getSubreddits(): MutableList<String> {
        // Defaults to two subreddits when the preference is missing; the result is mutable for the
        // same reason as the coin list.
        return LinkedList(listOf(*TextUtils.split(Prefs.getString("subreddits", "r/CryptoCurrency,r/Bitcoin"), ",")))
    }

    private fun languageCodeFor(menuItem: MenuItem): String {
        return when (menuItem.itemId) {
            R.id.news_language_de -> "de"
            R.id.news_language_es -> "es"
            R.id.news_language_fr -> "fr"
            R.id.news_language_it -> "it"
            R.id.news_language_nl -> "nl"
            R.id.news_language_pt -> "pt"
            R.id.news_language_ru -> "ru"
            else -> "en"
        }
    }

    private fun refreshNews() {
        // The spinner goes on and the list is hidden until loadRssNews gets a result.
        swipeRefresh!!.isRefreshing = true
        rssListContainer!!.visibility = View.GONE
        // Symbols are turned into coin names through Realm. A symbol with no CoinInfo row adds no
        // name but is still passed as a symbol.
        val selectedCoinSyms = HashSet<String>(getSelectedCoinSymbols())
        val terms = HashSet<String>()
        if (selectedCoinSyms.isNotEmpty()) {
            val realm = Realm.getDefaultInstance()
            for (coinSym in selectedCoinSyms) {
                val info = realm.where(CoinInfo::class.java)
                        .equalTo("symbol", coinSym).findFirst()
                if (info != null) {
                    terms.add(info.name)
                }
            }
            realm.close()
        }
        val selectedTerms = HashSet<String>(terms)
        val searchQuery = searchEditText!!.text.toString()
        if (searchQuery.length > 0) {
            // Example: with BTC selected and search text " halving ", the terms are BTC's stored
            // name plus "halving".
            selectedTerms.add(searchQuery.trim { it <= ' ' })
        }
        newsAdapter!!.setFilterTerms(selectedTerms, selectedCoinSyms)
        loadRssNews()
    }

    private fun getLanguage(): String {
        return newsRepository.getLanguage()
    }

    private fun loadReddit() {
        // Never turns the spinner on itself; callers do that, and onResult turns it off.
        rssListContainer!!.visibility = View.GONE
        RedditFeedLoader.FetchTask(object : RedditFeedLoader.Callback {
            override fun onResult(result: RedditResult) {
                // Results that arrive after the fragment is detached are dropped.
                if (activity == null) {
                    return
                }
                swipeRefresh!!.isRefreshing = false
                // A missing or empty result shows the no-subreddit text and sets an empty adapter,
                // so old posts are cleared.
                if (result.data != null && result.data!!.children.size != 0) {
                    noSubredditText!!.visibility = View.GONE
                    redditAdapter = RedditAdapter(activity, result)
                } else {
                    noSubredditText!!.visibility = View.VISIBLE
                    redditAdapter = RedditAdapter(activity)
                }
                redditListView!!.adapter = redditAdapter
                redditListContainer!!.visibility = View.VISIBLE
            }
        }).execute(getSelectedSubreddit().replace("r/", ""),
                if (Prefs.getBoolean("reddit_top_first", true)) "hot" else "new")
    }

    private fun getSelectedCoinSymbols(): MutableList<String> {
        // Defaults to no selected coins; split gives an empty list for the empty string.
        return LinkedList(listOf(*TextUtils.split(Prefs.getString("rss_news_coinsyms_selected", ""), ",")))
    }

    private fun getSelectedSubreddit(): String {
        return Prefs.getString("subreddit_selected", "r/CryptoCurrency")
    }

    private fun hideMenuItem(id: Int) {
        if (menu != null) {
            val item = menu!!.findItem(id)
            item?.isVisible = false
        }
    }

    private fun isCoinSelected(coinSym: String): Boolean {
        return getSelectedCoinSymbols().contains(coinSym)
    }

    private fun loadRssNews() {
        // The request carries the trimmed query, the stored sort, the raw comma-joined selected
        // symbols and the repository language.
        val searchQuery = searchEditText!!.text.toString().trim { it <= ' ' }
        val sorting = Prefs.getString("news_sorting", NewsSortType.Latest.value)
        val coinSyms = Prefs.getString("rss_news_coinsyms_selected", "")
        val language = newsRepository.getLanguage()
        val rssRequest = RssRequest(language, searchQuery, sorting!!, coinSyms!!)
        newsRepository.fetchNews(rssRequest,
                { throwable -> if (activity != null) swipeRefresh!!.isRefreshing = false },
                { (news) ->
                    if (activity != null) {
                        swipeRefresh!!.isRefreshing = false
                        newsAdapter!!.setNewsItems(news)
                        lastRefreshTime = System.currentTimeMillis()
                        if (view != null) {
                            newsListView!!.emptyView = requireView().findViewById(R.id.news_placeholder)
                        }
                        newsListView!!.smoothScrollToPosition(0)
                        rssListContainer!!.visibility = View.VISIBLE
                    }
                })
    }

    private fun openVideo(position: Int) {
        // Converts the article at this position into a VideoItem for the player; the position
        // comes from a click, so the item exists.
        val news = newsAdapter!!.getItem(position)!!
        VideoPlayerLauncher.openVideo(requireActivity(), VideoItem.fromArticleItem(news))
    }

    companion object
}
