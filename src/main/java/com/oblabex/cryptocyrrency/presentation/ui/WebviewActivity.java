/*
 * Shows one article from the launching Intent in an AdvancedWebView, with translate,
 * open-in-browser and share actions. onCreate reads the publisher, title, link, an optional API
 * key and an optional POST body, and finishes at once if no link is given. loadArticle chooses a
 * POST, a GET with a bearer Authorization header or a plain GET. The translate action alternates
 * between loading a translation URL for the current page and reloading the article. The translated
 * flag tracks which of the two is showing and picks the menu icon. Lifecycle and activity-result
 * calls are forwarded to the web view.
 */
package com.oblabex.cryptocyrrency.presentation.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import com.oblabex.cryptocyrrency.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import im.delight.android.webview.AdvancedWebView;

import java.util.Collections;
import java.util.Objects;

import unnamed.FilterEvent;
import unnamed.ScreenName;
import unnamed.NewsEvent;
import unnamed.Language;
import unnamed.AnalyticsEvent;
import unnamed.TranslateUrlBuilder;
import unnamed.LinkOpener;
import unnamed.LocaleHelper;
import unnamed.BaseActivity;
import unnamed.AnalyticsParam;
import unnamed.Analytics;

public class WebviewActivity extends BaseActivity implements AdvancedWebView.Listener {
    private AdvancedWebView mWebView;
    private LinearProgressIndicator mProgress;
    /**
     * Flipped on each tap of the translate action. onPrepareOptionsMenu reads it to choose the
     * icon.
     */
    private boolean translated = false;
    private String linkUrl, apiKey, articleLang;
    /**
     * When this is set, the article is requested with a POST carrying these bytes.
     */
    private byte[] linkData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.applyTheme();
        super.onCreate(savedInstanceState);
        setScreenName(ScreenName.WebView);
        setContentView(R.layout.activity_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        String publisher = getIntent().getStringExtra("articlePublisher");
        String title = getIntent().getStringExtra("articleTitle");

        if (publisher != null) {
            getSupportActionBar().setTitle(publisher);
        }

        if (title != null) {
            getSupportActionBar().setSubtitle(title);
        }

        mWebView = findViewById(R.id.webview);
        mProgress = findViewById(R.id.progress_indicator);
        mWebView.setListener(this, this);
        mWebView.setMixedContentAllowed(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);

                // At 100 the indicator is hidden; any lower value shows it again.
                if (newProgress == 100) {
                    mProgress.setVisibility(View.GONE);
                } else {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returning true always stops the web view from navigating by itself. https links are
        // loaded in this same view, and any other scheme is dropped.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
                if (loadUrl.startsWith("https")) {
                    view.loadUrl(loadUrl);
                }

                return true;
            }
        });

        linkUrl = getIntent().getStringExtra("linkUrl");
        apiKey = getIntent().getStringExtra("apiKey");
        articleLang = getIntent().getStringExtra("articleLang");
        linkData = getIntent().getByteArrayExtra("linkData");

        // loadArticle needs linkUrl, so without it the activity closes instead of showing an empty
        // page.
        if (linkUrl != null) {
            loadArticle();
        } else {
            finish();
        }
    }

    /**
     * Translates the page now showing, taken from mWebView.getUrl(), which after in-page
     * navigation can differ from linkUrl. requireNonNull throws if fromCode returns null.
     */
    private void translateArticle() {
        String targetLanguage = LocaleHelper.currentLanguage();
        String currentUrl = mWebView.getUrl();
        Language language = Language.Companion.fromCode(targetLanguage, Language.English);
        Objects.requireNonNull(language);
        String translationLink = TranslateUrlBuilder.INSTANCE.buildUrl(currentUrl, language);
        mWebView.loadUrl(translationLink);
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Url, translationLink);
        Analytics.logEvent(NewsEvent.TranslateNews, event);
    }

    /**
     * The POST body takes precedence over the key. For example, an intent with both linkData and
     * apiKey gets a POST with no Authorization header.
     */
    private void loadArticle() {
        if (linkData != null) {
            mWebView.postUrl(linkUrl, linkData);
        } else {
            if (apiKey != null) {
                mWebView.loadUrl(linkUrl, Collections.singletonMap("Authorization", "Bearer " + apiKey));
            } else {
                mWebView.loadUrl(linkUrl);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webiewactivity, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after invalidateOptionsMenu in onOptionsItemSelected, so the icon follows the
        // flipped flag.
        menu.findItem(R.id.action_translate).setIcon(translated ? R.drawable.ic_g_translate_enabled : R.drawable.ic_g_translate);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_translate:
                if (!translated) {
                    translateArticle();
                } else {
                    loadArticle();
                }

                // The flag flips whether or not the load succeeds, so it records which action was
                // last requested.
                translated = !translated;
                invalidateOptionsMenu();
                break;
            case R.id.action_openinbrowser:
                // The browser is opened only when the current URL matches WEB_URL, but the event
                // is logged either way.
                if (android.util.Patterns.WEB_URL.matcher(mWebView.getUrl()).matches()) {
                    LinkOpener.INSTANCE.open(this, Uri.parse(mWebView.getUrl()));
                }

                Analytics.logEvent(FilterEvent.FeedRSSWebViewOpenInBrowser);
                break;

            case R.id.action_share:
                new ShareCompat.IntentBuilder(this)
                        .setType("text/plain")
                        .setChooserTitle(getString(R.string.button_share))
                        .setText(mWebView.getUrl())
                        .startChooser();
                Analytics.logEvent(FilterEvent.FeedRSSWebViewShare);
                break;
            default:
                break;
        }

        // Every item, unknown ones included, reports the selection as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when mWebView.onBackPressed() returns true. Otherwise this
        // press is consumed.
        if (!mWebView.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes results on to the web view so that requests it started can receive them.
        super.onActivityResult(requestCode, resultCode, intent);
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onPause() {
        // The web view is paused before super.onPause and resumed after super.onResume, so the two
        // calls mirror each other.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /*  Webview methods */

    @Override
    public void onPageError(int httpStatusCode, String description, String failingUrl) {

    }

    /**
     * This callback and the other AdvancedWebView.Listener callbacks have empty bodies. Page
     * errors, starts, finishes, external page requests and download requests trigger no action
     * here.
     */
    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onDownloadRequested(String url, String name, String type, long length, String disposition, String agent) {

    }
}
