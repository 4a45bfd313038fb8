/*
 * Shows a coin's news tab, which holds either a list of news articles filtered to the coin or,
 * picked from a source spinner, the coin's subreddit feed or one of its web pages in an embedded
 * WebView. onViewCreated wires the views and both spinners. applyCoinMetadata fills the source
 * URLs and fetches a whitepaper URL, then, like setUserVisibleHint, calls setupMetadataSpinner,
 * which builds MetadataAdapter and calls loadNews. loadNews picks a loader from the category id of
 * the selected entry (0 news, 1 homepage, 2 whitepaper, 3 GitHub, 4 Bitcointalk, 5 Twitter page, 6
 * subreddit, 8 explorer), and each result path switches between progress bar, list, WebView and
 * placeholder. The language position and category id persist in Prefs, while the source URLs and
 * expand state survive recreation through the saved-instance bundle.
 */
package com.oblabex.cryptocyrrency.presentation.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.common.data.network.AppApiKey;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;

import common.views.video_player.VideoItem;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import unnamed.ApiKeys;
import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.AnalyticsParam;
import unnamed.AppPrefs;
import unnamed.BaseFragment;
import unnamed.ChainUiUtils;
import unnamed.LinkOpener;
import unnamed.CoinDetails;
import unnamed.DetailHost;
import unnamed.FilterEvent;
import unnamed.KoinUtils;
import unnamed.LocaleHelper;
import unnamed.NewsItem;
import unnamed.NewsListAdapter;
import unnamed.NewsRepository;
import unnamed.NewsSortType;
import unnamed.Prefs;
import unnamed.RedditAdapter;
import unnamed.RedditFeedLoader;
import unnamed.RedditResult;
import unnamed.RssRequest;
import unnamed.RssResult;
import unnamed.ScreenName;
import unnamed.VideoPlayerLauncher;
import com.google.gson.JsonArray;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentDetailTabNews extends BaseFragment {

    /**
     * Resolved through KoinUtils when the fragment object is constructed, before any lifecycle
     * call; only loadLatestNews uses it.
     */
    private final NewsRepository newsService = KoinUtils.get(NewsRepository.class);

    private ProgressBar progressBar;
    private View placeholderView;
    private ListView newsList;
    private Spinner languageSpinner, metadataSpinner;
    private ImageView expandButton;
    private ImageView openInBrowserButton;
    private AdvancedWebView webView;

    private NewsListAdapter newsAdapter;
    private RedditAdapter redditFeed;
    private MetadataAdapter metadataAdapter;

    /**
     * isExpanded records that the parent's content is hidden so this tab fills the screen;
     * hasMetadata gates loadNews until source URLs are known; isWebLoading is raised before a page
     * load so that onPageFinished clears history once that load reaches 100.
     */
    private boolean isExpanded = false, hasMetadata = false, isWebLoading = false;
    private boolean isDarkTheme;
    /**
     * An empty string means the coin has no such source: setupMetadataSpinner adds a spinner entry
     * only for non-empty URLs.
     */
    private String homepageUrl = "", twitterUrl = "", redditUrl = "", whitepaperUrl = "", githubUrl = "", bitcointalkUrl = "";
    /**
     * applyCoinMetadata appends at most three URLs per call, and setupMetadataSpinner shows only
     * the first three entries.
     */
    private ArrayList<String> explorerUrls = new ArrayList<>();
    /**
     * Wall-clock millis of the last loadNews call that actually started a load; the two-minute
     * throttle in loadNews compares against it.
     */
    private long lastFetchTime;
    /**
     * Filled from the arguments in onCreateView; name and symbol filter the news list, the symbol
     * also goes into the RSS request, and the slug keys the metadata request.
     */
    private String coinSymbol, coinName, coinSlug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(ScreenName.CoinDetails);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads the keys written by newInstance; getArguments() is dereferenced directly, so the
        // fragment must be created through newInstance or these calls throw.
        coinSymbol = getArguments().getString("coinSym");
        coinName = getArguments().getString("coinName");
        coinSlug = getArguments().getString("coinSlug");
        return inflater.inflate(R.layout.fragment_detail_tab_news, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Lets the adapter record the shown articles as read before the tab leaves the foreground;
        // the adapter only exists after onViewCreated, hence the null check.
        if (newsAdapter != null) newsAdapter.markAsRead();
        super.onPause();
    }

    /**
     * The three keys must stay identical to those read in onCreateView.
     */
    public static FragmentDetailTabNews newInstance(String coinSlug, String sym, String name) {
        FragmentDetailTabNews f = new FragmentDetailTabNews();
        Bundle args = new Bundle();
        args.putString("coinSlug", coinSlug);
        args.putString("coinSym", sym);
        args.putString("coinName", name);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything needed to rebuild the spinner is saved so onViewCreated can call
        // setupMetadataSpinner without a network round trip; the keys are read back there, and
        // "haveMetadata" is the key for hasMetadata.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isExpanded", isExpanded);
        outState.putBoolean("haveMetadata", hasMetadata);
        outState.putString("urlHomepage", homepageUrl);
        outState.putString("urlTwitter", twitterUrl);
        outState.putString("urlReddit", redditUrl);
        outState.putString("urlWhitepaper", whitepaperUrl);
        outState.putString("urlGithub", githubUrl);
        outState.putString("urlBitcointalk", bitcointalkUrl);
        outState.putStringArrayList("urlExplorers", explorerUrls);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check skips hint changes that arrive before onCreateView; once the tab is
        // visible, setupMetadataSpinner builds the adapter if needed and its loadNews(false) may
        // still be skipped by the two-minute throttle.
        if (isVisibleToUser && getView() != null) {
            setupMetadataSpinner();
        }
    }

    /**
     * Handles back in order: go back in WebView history, then close the WebView over a list, then
     * leave expanded mode; returns true when consumed and false to let the host handle it.
     */
    public boolean onBackPressed() {
        if(webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // Uses the category persisted by the spinner listener, not the adapter, so this check
        // holds even before the spinner adapter has been built.
        int metadataPos = Prefs.getInt("metadata_category", 0);
        // Only news (0) and subreddit (6) have a list behind the WebView; for the other categories
        // the page itself is the content, so back falls through to collapse or to the host.
        if(webView.getVisibility() == View.VISIBLE &&
                (metadataPos == 0 || metadataPos == 6)) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            newsList.setVisibility(View.VISIBLE);

            // For the subreddit the button stays visible, because with the WebView hidden
            // onOpenInBrowserClick opens the subreddit URL itself.
            if (metadataPos == 0) {
                openInBrowserButton.setVisibility(View.GONE);
            }

            return true; // back-press handled by this fragment
        }

        // Collapsing shows the parent's content again and resets the icon, mirroring
        // onExpandClick.
        if(isExpanded) {
            ((DetailHost)getParentFragment()).setContentVisible(true);
            isExpanded = false;
            expandButton.setImageResource(R.drawable.ic_expand);
            return true;
        }

        return false; // back-press not handled
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Zero makes the first loadNews(false) pass the throttle: the current time minus 0 is far
        // above two minutes.
        lastFetchTime = 0;
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        placeholderView = view.findViewById(R.id.news_placeholder);

        newsList = (ListView) view.findViewById(R.id.list_news);
        newsList.setOnItemClickListener((parent, view1, position, id) -> onNewsItemClick(parent, view1, position, id));
        newsAdapter = new NewsListAdapter(getActivity());
        // Single-element sets, so the adapter filters on exactly this coin's name and symbol.
        Set<String> coinNames = new HashSet<>(), coinSymbols = new HashSet<>();
        coinNames.add(coinName);
        coinSymbols.add(coinSymbol);
        newsAdapter.setFilterTerms(coinNames, coinSymbols);
        newsList.setAdapter(newsAdapter);

        webView = (AdvancedWebView) view.findViewById(R.id.webview);
        // JavaScript is required for the javascript: URLs injected in onPageFinished to run at
        // all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress above 70 is treated as shown enough: for a homepage load (category 1)
                // at progress 75 the list and spinner give way to the WebView, and clearing
                // history keeps back from returning to the page shown before.
                if(progress > 70 && progressBar.getVisibility() == View.VISIBLE) {
                    int metadataPos = metadataAdapter.getCategory(metadataSpinner.getSelectedItemPosition());
                    // Category 5 is excluded here so its page stays hidden until onPageFinished at
                    // progress 100, after its script has been injected.
                    if (metadataPos != 5) {
                        newsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.clearHistory();
                    }
                    // In category 0 the WebView shows an article opened from the list, so the
                    // open-in-browser button appears for it.
                    if (metadataPos == 0 && openInBrowserButton.getVisibility() == View.GONE) {
                        openInBrowserButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)  {
                // Skips all work once the fragment is detached, because the callbacks below touch
                // views and Prefs-backed state.
                if(getActivity() != null) {
                    // Only the first complete load after loadNews or a list click clears history,
                    // so WebView back stops at that page while later in-page navigation keeps its
                    // history for onBackPressed.
                    if (webView.getProgress() == 100 && isWebLoading) {
                        isWebLoading = false;
                        webView.clearHistory();
                    }

                    // Drops the bearer header added by loadAuthorizedSource, so loadUrl calls made
                    // later through this view no longer carry it.
                    webView.removeHttpHeader("Authorization");
                    super.onPageFinished(view, url);
                    int metadataPos = metadataAdapter.getCategory(metadataSpinner.getSelectedItemPosition());
                    // A whitepaper page that finished with no rendered content is requested again
                    // from the stored URL.
                    if (metadataPos == 2 && webView.getContentHeight() == 0) {
                        webView.loadUrl(whitepaperUrl);
                    }
                    // The subreddit script polls every 250 ms until three page elements have been
                    // handled, then stops that timer; a second 100 ms timer keeps running for the
                    // life of the page.
                    if (metadataPos == 6) {
                        // strip reddit's mobile overlays and app promotions
                        webView.loadUrl("javascript:(function() { var counter=0;var x=setInterval(function(){" +
                                "    if(document.getElementsByClassName('DualPartInterstitial')[0]){" +
                                "        document.getElementsByClassName('DualPartInterstitial')[0].remove();" +
                                "        counter++;" +
                                "    }" +
                                "    if(document.getElementsByClassName('TopNav')[0]){" +
                                "        document.getElementsByClassName('TopNav')[0].remove();" +
                                "        counter++;" +
                                "    }" +
                                "    if(document.getElementsByClassName('NavFrame__below-top-nav')[0]){" +
                                "        document.getElementsByClassName('NavFrame__below-top-nav')[0].style.paddingTop='0px';" +
                                "        counter++;" +
                                "    }" +
                                "    if(counter==3){" +
                                "        if(document.getElementsByClassName('EUCookieNotice')[0]){" +
                                "            document.getElementsByClassName('EUCookieNotice')[0].remove();" +
                                "        }" +
                                "            clearInterval(x);" +
                                "    }" +
                                "}, 250);" +
                                "setInterval(function(){" +
                                "   if(document.getElementsByClassName('TopButton pulse')[0]){" +
                                "       document.getElementsByClassName('TopButton pulse')[0].remove();" +
                                "   }" +
                                "   if(document.getElementsByClassName('XPromoPill')[0]){" +
                                "       document.getElementsByClassName('XPromoPill')[0].remove();" +
                                "   }" +
                                "   if(document.getElementsByClassName('DualPartInterstitialFooter__dismissalLink')[0]){" +
                                "       document.getElementsByClassName('DualPartInterstitialFooter__dismissalLink')[0].click();" +
                                "   }" +
                                "}, 100);" +
                                "function click_modal(){" +
                                "\tsetTimeout(function(){" +
                                "\t\tif(document.getElementsByClassName('XPromoListingClickModal__button m-outlined')[0]){" +
                                "\t\t\tdocument.getElementsByClassName('XPromoListingClickModal__button m-outlined')[0].click();" +
                                "\t\t}" +
                                "\t},250);" +
                                "}" +
                                "for(var i=0;i<document.getElementsByClassName('PostHeader__post-title-line').length;i++){" +
                                "\tdocument.getElementsByClassName('PostHeader__post-title-line')[i].onclick = function(){" +
                                "\t\tclick_modal()" +
                                "\t};" +
                                "}" +
                                "})();");
                    }
                    else if (metadataPos == 5) {
                        // strip twitter's overlays and unlock page scrolling
                        webView.loadUrl("javascript:(function() { var counter2=0;" +
                                "var x=setInterval(function(){" +
                                "    if(document.getElementsByClassName('rn-1oszu61 rn-1efd50x rn-14skgim rn-rull8r rn-mm0ijv rn-13yce4e rn-fnigne rn-ndvcnb rn-gxnn5r rn-deolkf rn-6koalj rn-1qe8dj5 rn-1mlwlqe rn-eqz5dr rn-1mnahxq rn-61z16t rn-p1pxzi rn-11wrixw rn-ifefl9 rn-bcqeeo rn-wk8lta rn-9aemit rn-1mdbw0j rn-gy4na3 rn-bnwqim rn-1g40b8q')[0]){" +
                                "        document.getElementsByClassName('rn-1oszu61 rn-1efd50x rn-14skgim rn-rull8r rn-mm0ijv rn-13yce4e rn-fnigne rn-ndvcnb rn-gxnn5r rn-deolkf rn-6koalj rn-1qe8dj5 rn-1mlwlqe rn-eqz5dr rn-1mnahxq rn-61z16t rn-p1pxzi rn-11wrixw rn-ifefl9 rn-bcqeeo rn-wk8lta rn-9aemit rn-1mdbw0j rn-gy4na3 rn-bnwqim rn-1g40b8q')[0].remove();" +
                                "    }" +
                                "    if(document.getElementsByClassName('rn-1d2f490 rn-u8s1d rn-zchlnj rn-ipm5af rn-8fdsdq')[0]){" +
                                "        document.getElementsByClassName('rn-1d2f490 rn-u8s1d rn-zchlnj rn-ipm5af rn-8fdsdq')[0].remove();" +
                                "    }" +
                                "    if(document.documentElement.scrollTop>=798){" +
                                "        if(document.getElementsByClassName('rn-1d2f490 rn-u8s1d rn-zchlnj rn-ipm5af rn-8fdsdq')[0]){" +
                                "            document.getElementsByClassName('rn-1d2f490 rn-u8s1d rn-zchlnj rn-ipm5af rn-8fdsdq')[0].remove();" +
                                "        }" +
                                "        if(document.getElementsByTagName('body')[0].style.overflowY!='auto'){" +
                                "            document.getElementsByTagName('body')[0].style.overflowY='auto';" +
                                "            counter2++;" +
                                "            if(counter2==2){" +
                                "                clearInterval(x);" +
                                "            }" +
                                "        }" +
                                "    }" +
                                "},250);" +
                                "})();");
                    }
                    // Categories 5 and 6 are revealed only at full progress, after their scripts
                    // were injected, rather than at the 70 threshold used in onProgressChanged.
                    if (webView.getProgress() == 100 && (metadataPos == 6 || metadataPos == 5)) {
                        newsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web URLs itself; the listed app schemes
                // are passed to LinkOpener, and anything else is also left to the WebView.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false;
                } else if (url.startsWith("tg:") || url.startsWith("twitter:") || url.startsWith("reddit:")
                        || url.startsWith("market:")) {
                    // A failure to open the link is only printed; true is still returned so the
                    // WebView never tries to load the app scheme itself.
                    try {
                        Uri uri = Uri.parse(url);
                        LinkOpener.INSTANCE.open(requireContext(), uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                else return false;
            }
        });

        languageSpinner = (Spinner) view.findViewById(R.id.spinner_language);
        // The list order defines the position codes used by the locale switch below and by
        // getLanguageCode, so adding a language means changing all three in step.
        List<String> spinnerItems = new ArrayList<>();
        spinnerItems.add(getString(R.string.english_language));
        spinnerItems.add(getString(R.string.german_language));
        spinnerItems.add(getString(R.string.russian_language));
        spinnerItems.add(getString(R.string.spanish_language));
        spinnerItems.add(getString(R.string.french_language));
        spinnerItems.add(getString(R.string.italian_language));
        spinnerItems.add(getString(R.string.portuguese_language));
        spinnerItems.add(getString(R.string.nederlands_language));
        ArrayAdapter spinnerAdapter = new ArrayAdapter(
                getActivity(), R.layout.item_news_language_spinner_dropdown_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(R.layout.item_news_language_spinner_dropdown_item);
        languageSpinner.setAdapter(spinnerAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first callback comes from the initial selection made below, so it is skipped to
            // avoid persisting, reloading and logging at startup; later callbacks are user
            // choices.
            private boolean firstSelection = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstSelection) {
                    // The position is persisted and the reload is forced, bypassing the two-minute
                    // throttle.
                    Prefs.putInt("news_language", position);
                    loadNews(true);
                    openInBrowserButton.setVisibility(View.GONE);

                    String lang = spinnerItems.get(position);
                    AnalyticsEvent ev = createEvent();
                    ev.putString(AnalyticsParam.Language, lang);
                    Analytics.logEvent(FilterEvent.CoinFeedLanguage, ev);
                }

                firstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // -1 marks that no language was ever chosen; the app locale then picks the position, e.g.
        // "fr" gives 4, and any unlisted locale gives 0, English.
        int pos = Prefs.getInt("news_language", -1);
        if (pos == -1) {
            switch (LocaleHelper.currentLanguage()) {
                case "de":
                    pos = 1;
                    break;
                case "ru":
                    pos = 2;
                    break;
                case "es":
                    pos = 3;
                    break;
                case "fr":
                    pos = 4;
                    break;
                case "it":
                    pos = 5;
                    break;
                case "pt":
                    pos = 6;
                    break;
                case "nl":
                    pos = 7;
                    break;
                default:
                    pos = 0;
            }
        }
        // Reads Prefs again with the locale position as the default, so a saved choice wins; the
        // derived position itself is never saved here.
        languageSpinner.setSelection(Prefs.getInt("news_language", pos));

        metadataSpinner = (Spinner) view.findViewById(R.id.spinner_metadata);
        // Stores the category id rather than the position, because positions shift with the
        // sources a coin has: homepage is position 1 without a subreddit entry and position 2 with
        // one.
        metadataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean firstSelection = true;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!firstSelection) {
                    Prefs.putInt("metadata_category", metadataAdapter.getCategory(position));
                    loadNews(true);
                    // Analytics source name by category; category 4 has no case, so it logs the
                    // same empty name as news.
                    String source = "";
                    switch (metadataAdapter.getCategory(position)) {
                        case 0:
                            source = "";
                            break;
                        case 1:
                            source = "website";
                            break;
                        case 2:
                            source = "whitepaper";
                            break;
                        case 3:
                            source = "github";
                            break;
                        case 5:
                            source = "twitter";
                            break;
                        case 6:
                            source = "reddit";
                            break;
                        case 8:
                            source = "explorer";
                            break;
                    }
                    AnalyticsEvent ev = createEvent();
                    ev.putString(AnalyticsParam.SourceName, source);
                    Analytics.logEvent(FilterEvent.CoinTabFeedSource, ev);
                }

                firstSelection = false;
                // Runs on the first, skipped selection too, so the button matches a restored
                // selection: shown for any source except the news list.
                openInBrowserButton.setVisibility(metadataAdapter.getCategory(position) != 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        // Compared against the night mask so setupMetadataSpinner can pick the dark or light icon
        // for each entry.
        int uiModeFlags = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        isDarkTheme = (uiModeFlags == Configuration.UI_MODE_NIGHT_YES);
        expandButton = (ImageView) view.findViewById(R.id.expand_news_section);
        openInBrowserButton = (ImageView) view.findViewById(R.id.news_open_in_browser);
        expandButton.setOnClickListener(
                v -> onExpandClick(v)
        );

        if(metadataSpinner.getSelectedItemPosition() == 0) openInBrowserButton.setVisibility(View.GONE);

        openInBrowserButton.setOnClickListener(
                v -> onOpenInBrowserClick(v)
        );

        // check if coin metadata is already available
        if(savedInstanceState != null) {
            isExpanded = savedInstanceState.getBoolean("isExpanded", false);
            // A restored expanded state must hide the parent's content again, since the parent
            // does not keep it.
            if(isExpanded) ((DetailHost)getParentFragment()).setContentVisible(false);
            hasMetadata = savedInstanceState.getBoolean("haveMetadata", false);
            homepageUrl = savedInstanceState.getString("urlHomepage");
            twitterUrl = savedInstanceState.getString("urlTwitter");
            redditUrl = savedInstanceState.getString("urlReddit");
            whitepaperUrl = savedInstanceState.getString("urlWhitepaper");
            githubUrl = savedInstanceState.getString("urlGithub");
            bitcointalkUrl = savedInstanceState.getString("urlBitcointalk");
            explorerUrls = savedInstanceState.getStringArrayList("urlExplorers");
            // With the URLs restored the adapter is rebuilt immediately, and the hasMetadata value
            // read above decides whether loadNews may proceed.
            setupMetadataSpinner();
        }
    }

    /**
     * Runs its body only while no metadata is held: it takes the source URLs from the CoinDetails
     * object, requests the metadata row for the slug to find a whitepaper URL, and in both
     * callbacks marks metadata present and builds the spinner, so the tab still loads when the
     * request fails.
     */
    public void applyCoinMetadata(CoinDetails newData) {
        if (!hasMetadata) {
            // we don't have coin metadata, but we can get it from this object
            // & then we only need to check if we have a whitepaper url specified
            if (!newData.getTwitterName().isEmpty())
                twitterUrl = "https://twitter.com/" + newData.getTwitterName();
            // Stored as a full URL; setupMetadataSpinner strips the prefix to form the label and
            // loadNews strips "r/" and "/" from that label, so a name of "r/example" becomes the
            // URL ".../r/example", the label "r/example" and the feed name "example".
            if (!newData.getSubredditName().isEmpty())
                redditUrl = "https://reddit.com/" + newData.getSubredditName();
            if (!newData.getHomepage().isEmpty())
                homepageUrl = newData.getHomepage();
            if (!newData.getGithubRepoUrl().isEmpty())
                githubUrl = newData.getGithubRepoUrl();
            if (!newData.getBitcoinTalkUrl().isEmpty())
                bitcointalkUrl = newData.getBitcoinTalkUrl();
            // The i <= 2 bound keeps indices 0, 1 and 2, at most three explorers.
            for (int i = 0; i < newData.getBlockchainSites().size() && i <= 2; ++i) explorerUrls.add(newData.getBlockchainSites().get(i));

            App.appRoot.getApiService()
                    .getCoinMetadata(ApiKeys.getApiKey(), ChainUiUtils.getDataSource(), coinSlug)
                    .enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, final Response<JsonArray> response) {
                    hasMetadata = true;
                    if (response.body() != null && response.body().size() > 0) {
                        // Takes whitepaper_url from the first element only; a JSON null leaves
                        // whitepaperUrl empty, so no whitepaper entry is added.
                        if (!response.body().get(0).getAsJsonObject().get("whitepaper_url").isJsonNull())
                            whitepaperUrl = response.body().get(0).getAsJsonObject().get("whitepaper_url").getAsString();
                    }
                    setupMetadataSpinner();
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    hasMetadata = true;
                    setupMetadataSpinner();
                }
            });
        }
    }

    /**
     * Builds the adapter only once and only while attached, then always calls loadNews(false).
     * Entries go in a fixed order: news, subreddit, homepage, whitepaper, GitHub, Bitcointalk,
     * explorers. counter is the position the next entry will take, and the first entry whose
     * category equals the saved one becomes the selection; with saved category 3, a subreddit and
     * GitHub present and no homepage or whitepaper, GitHub lands at position 2 and is selected,
     * and a saved category with no entry falls back to position 0.
     */
    private void setupMetadataSpinner() {
        if ((metadataAdapter == null && isAdded())) {
            int metadataPos = Prefs.getInt("metadata_category", 0);
            int metadataSelection = 0;
            int counter = 1;
            List<Integer> imageIDs = new ArrayList<>(), urlTypes = new ArrayList<>();
            List<String> values = new ArrayList<>(), urls = new ArrayList<>();

            imageIDs.add(isDarkTheme ? R.drawable.ic_news_dark : R.drawable.ic_news);
            values.add(getString(R.string.menu_entry_news));
            urlTypes.add(0);
            urls.add("");

            if (!redditUrl.isEmpty()) {
                imageIDs.add(isDarkTheme ? R.drawable.ic_reddit_dark : R.drawable.ic_reddit);
                values.add(redditUrl.replace("https://reddit.com/", ""));
                urlTypes.add(6);
                urls.add(redditUrl);
                if (metadataSelection == 0) {
                    if (metadataPos == 6)
                        metadataSelection = counter;
                }
                counter++;
            }
            if (!homepageUrl.isEmpty()) {
                imageIDs.add(isDarkTheme ? R.drawable.ic_home_dark : R.drawable.ic_home);
                values.add(homepageUrl);
                urlTypes.add(1);
                urls.add(homepageUrl);
                if (metadataSelection == 0) {
                    if (metadataPos == 1)
                        metadataSelection = counter;
                }
                counter++;
            }
            if (!whitepaperUrl.isEmpty()) {
                imageIDs.add(isDarkTheme ? R.drawable.ic_whitepaper_dark : R.drawable.ic_whitepaper);
                values.add(getString(R.string.whitepaper));
                urlTypes.add(2);
                urls.add(whitepaperUrl);
                if (metadataSelection == 0) {
                    if (metadataPos == 2) metadataSelection = counter;
                }
                counter++;
            }
            if (!githubUrl.isEmpty()) {
                imageIDs.add(isDarkTheme ? R.drawable.ic_github_dark : R.drawable.ic_github);
                values.add("GitHub");
                urlTypes.add(3);
                urls.add(githubUrl);
                if (metadataSelection == 0) {
                    if (metadataPos == 3) metadataSelection = counter;
                }
                counter++;
            }

            if (!bitcointalkUrl.isEmpty()) {
                imageIDs.add(isDarkTheme ? R.drawable.ic_bitcointalk_dark : R.drawable.ic_bitcointalk);
                values.add("Bitcointalk");
                urlTypes.add(4);
                urls.add(bitcointalkUrl);
                if (metadataSelection == 0) {
                    if (metadataPos == 4) metadataSelection = counter;
                }
                counter++;
            }

            if (!explorerUrls.isEmpty()) {
                for (int i = 0; i < explorerUrls.size(); ++i) {
                    // only display first 3 explorers
                    if (i <= 2) {
                        imageIDs.add(isDarkTheme ? R.drawable.ic_explorer_dark : R.drawable.ic_explorer);
                        values.add("Explorer " + (i + 1));
                        urlTypes.add(8);
                        urls.add(explorerUrls.get(i));
                        // With several explorers and saved category 8, only the first explorer is
                        // selected, because metadataSelection is set only while it is still 0.
                        if (metadataSelection == 0) {
                            if (metadataPos == 8) metadataSelection = counter;
                        }
                        counter++;
                    }
                }
            }
            // The four lists are parallel and index-aligned, so list index equals spinner position
            // for every lookup made through the adapter.
            metadataAdapter = new MetadataAdapter(getActivity(), imageIDs, values, urlTypes, urls);
            metadataSpinner.setAdapter(metadataAdapter);
            metadataSpinner.setSelection(metadataSelection);
        }
        loadNews(false);
    }

    /**
     * Does nothing while the tab is not visible. A non-forced call made less than two minutes
     * after the last load returns early: 90 000 ms after the last fetch is under the 120 000 ms
     * limit. It also needs metadata and a view, and lastFetchTime advances only when a load
     * actually starts.
     */
    private void loadNews(boolean forceRefresh) {
        if (!getUserVisibleHint()) return;

        long currentTime = System.currentTimeMillis();
        if (!forceRefresh && (currentTime - lastFetchTime) <= TimeUnit.MINUTES.toMillis(2))
            return;

        if (hasMetadata && getView() != null) {
            lastFetchTime = currentTime;
            placeholderView.setVisibility(View.GONE);

            int metadataPos = metadataAdapter.getCategory(metadataSpinner.getSelectedItemPosition());
            // Only the news list uses the language spinner; every other source hides it.
            if (metadataPos == 0) {
                languageSpinner.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                languageSpinner.getSelectedItemPosition();
                loadLatestNews();
            } else if (metadataPos == 6) {
                languageSpinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The feed name is the selected label with "r/" and "/" removed, fetched with the
                // "hot" sort; the callback checks attachment before touching views.
                new RedditFeedLoader.FetchTask(new RedditFeedLoader.Callback() {
                    @Override
                    public void onResult(RedditResult result) {
                        if (getActivity() != null) {
                            if (getActivity() != null) {
                                // A null result, null data or an empty child list all end on the
                                // placeholder, with list and WebView hidden.
                                if (result != null && result.getData() != null && !result.getData().getChildren().isEmpty()) {
                                    // The list adapter is swapped for the subreddit feed;
                                    // onNewsLoaded puts newsAdapter back when news is shown again.
                                    redditFeed = new RedditAdapter(getActivity(), result);
                                    newsList.setAdapter(redditFeed);

                                    webView.setVisibility(View.GONE);
                                    newsList.setVisibility(View.VISIBLE);
                                    newsList.smoothScrollToPosition(0);
                                    placeholderView.setVisibility(View.GONE);
                                } else {
                                    webView.setVisibility(View.GONE);
                                    newsList.setVisibility(View.GONE);
                                    placeholderView.setVisibility(View.VISIBLE);
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }).execute(
                        metadataAdapter.getItem(metadataSpinner.getSelectedItemPosition()).replace("r/", "").replace("/", ""),
                        "hot"
                );
            } else {
                // Every remaining category loads its URL in the WebView, which stays hidden until
                // onProgressChanged passes 70 or, for categories 5 and 6, until onPageFinished at
                // full progress.
                languageSpinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // Raised so onPageFinished clears the history once this load reaches 100.
                isWebLoading = true;
                webView.loadUrl(metadataAdapter.getSourceUrl(metadataSpinner.getSelectedItemPosition()));
            }
        }
    }

    private String getLanguageCode() {
        // Positions follow the order of spinnerItems in onViewCreated; position 0 and any
        // unexpected value fall to "en".
        switch (languageSpinner.getSelectedItemPosition()) {
            case 1:
                return "de";
            case 2:
                return "ru";
            case 3:
                return "es";
            case 4:
                return "fr";
            case 5:
                return "it";
            case 6:
                return "pt";
            case 7:
                return "nl";
            default:
                return "en";
        }
    }

    private void loadLatestNews() {
        // Requests the latest articles for this coin's symbol in the chosen language; results and
        // errors come back through the two callbacks below.
        RssRequest req = new RssRequest(getLanguageCode(), "", NewsSortType.Latest.getValue(), coinSymbol);
        newsService.fetchNews(req, error -> onNewsError(error), result -> onNewsLoaded(result));
    }

    /**
     * Returns Unit so it can be passed from Java as a Kotlin function callback; null is returned
     * since the value is ignored.
     */
    private Unit onNewsLoaded(RssResult result) {
        if (getActivity() != null) {
            if (result.getItems() != null && result.getItems().size() > 0) {
                newsAdapter.setNewsItems(result.getItems());
                // Reinstalled every time because a subreddit load may have replaced the list's
                // adapter.
                newsList.setAdapter(newsAdapter);

                webView.setVisibility(View.GONE);
                newsList.setVisibility(View.VISIBLE);
                newsList.smoothScrollToPosition(0);
                placeholderView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.GONE);
                newsList.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * Only shows the placeholder and stops the spinner; the list and WebView keep whatever they
     * showed before.
     */
    private Unit onNewsError(Throwable error) {
        if (getActivity() != null) {
            placeholderView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * Shows progress and marks a web load first, then dispatches on the selected category: in
     * news, a text item opens in the WebView with the auth header and a video item goes to the
     * player; in subreddit mode the post URL loads in the WebView. Other categories show no list,
     * so clicks do not reach here.
     */
    private void onNewsItemClick(AdapterView parent, View view, int position, long id) {
        progressBar.setVisibility(View.VISIBLE);
        isWebLoading = true;
        switch (metadataAdapter.getCategory(metadataSpinner.getSelectedItemPosition())) {
            case 0:
                NewsItem item = newsAdapter.getItem(position);
                switch (item.getType()) {
                    case Text:
                        loadAuthorizedSource(position);
                        break;
                    case Video:
                        playVideo(position);
                        break;
                }
                break;
            case 6:
                webView.loadUrl(redditFeed.getPostUrl(position));
                break;
        }
    }

    /**
     * The flag is passed before it is flipped: from collapsed (false) the parent hides its content
     * and the tab expands, from expanded (true) it shows it again and the tab collapses.
     */
    private void onExpandClick(View view) {
        ((DetailHost)getParentFragment()).setContentVisible(isExpanded);
        isExpanded = !isExpanded;
        expandButton.setImageResource(isExpanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
        logEvent(FilterEvent.ExpandCoinFeed);
    }

    /**
     * With the subreddit list showing and the WebView hidden, the subreddit URL is opened;
     * otherwise the WebView's current URL, and nothing when it has none.
     */
    private void onOpenInBrowserClick(View view) {
        logEvent(FilterEvent.OpenFeedInBrowser);
        int metadataPos = metadataAdapter.getCategory(metadataSpinner.getSelectedItemPosition());
        if (metadataPos == 6 && webView.getVisibility() == View.GONE) {
            LinkOpener.INSTANCE.open(requireContext(),Uri.parse(redditUrl));
        }
        else if ((webView.getUrl() != null))
            LinkOpener.INSTANCE.open(requireContext(), Uri.parse(webView.getUrl()));
    }

    /**
     * The bearer header is added before loadUrl so the article request carries it, and
     * onPageFinished removes it afterwards; any exception is printed and the article is not
     * loaded.
     */
    private void loadAuthorizedSource(int position) {
        try {
            AppApiKey apiKey = new AppApiKey(AppPrefs.getInstance());
            webView.addHttpHeader("Authorization", "Bearer " + apiKey.getApiKey());
            webView.loadUrl(newsAdapter.getNewsUrl(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the list item into a player item and hands it to the launcher with the hosting
     * activity.
     */
    private void playVideo(int position) {
        NewsItem item = newsAdapter.getItem(position);
        VideoPlayerLauncher.openVideo(getActivity(), VideoItem.fromArticleItem(item));
    }

    /**
     * Spinner adapter for the coin's news sources: icon, label, category and url per entry.
     */
    public class MetadataAdapter extends BaseAdapter {
        /**
         * Each list is copied in the constructor, so later changes to the caller's lists do not
         * reach the spinner.
         */
        Context context;
        List<Integer> iconResIds;
        List<String> labels;
        List<Integer> categoryIds;
        List<String> sourceUrls;
        LayoutInflater inflater;

        public MetadataAdapter(Context applicationContext, List<Integer> icons, List<String> texts,
                               List<Integer> types, List<String> urls) {
            context = applicationContext;
            iconResIds = new ArrayList<>(icons);
            labels = new ArrayList<>(texts);
            categoryIds = new ArrayList<>(types);
            sourceUrls = new ArrayList<>(urls);
            inflater = (LayoutInflater.from(applicationContext));
        }

        /**
         * The category id, not the position, is what every caller compares with the codes 0 to 8.
         */
        public int getCategory(int position) {
            return categoryIds.get(position);
        }

        @Override
        public String getItem(int position){
            return labels.get(position);
        }

        public String getSourceUrl(int position) {
            return sourceUrls.get(position);
        }

        @Override
        public long getItemId(int position){
            // Every entry shares id 0, so the spinner cannot tell entries apart by id.
            return 0L;
        }

        @Override
        public int getCount(){
            return labels.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup){
            // Inflates a fresh row on every call without reusing the old view; BaseAdapter's
            // default drop-down view calls this method, so the closed spinner and its drop-down
            // share this layout.
            view = inflater.inflate(R.layout.spinner_coin_metadata_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.imageView);
            TextView label = (TextView) view.findViewById(R.id.textView);

            icon.setImageResource(iconResIds.get(i));
            label.setText(labels.get(i));

            return view;
        }
    }
}
