/*
 * Hosts a WebView that loads a third-party ad page and reports its load state and clicks.
 * onFinishInflate sets up the WebView with script support and a JavaScript bridge named "Android"
 * through which the page can report loaded, failed or info messages. A page-finished rule covers
 * providers that never call the bridge. markLoaded and markFailed keep the loaded flag and the
 * listener in step. Short taps are logged as ad clicks under the provider name, so setProviderName
 * must be called before any page finishes loading or is tapped.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.oblabex.cryptocyrrency.R;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.AnalyticsParam;
import unnamed.Analytics;
import unnamed.BannerAds;

public class BannerAdWebView extends FrameLayout {
    private WebView webView;

    private BannerAds.Listener adListener;
    /**
     * Starts false. It prevents a later resource error from reporting failure after a successful
     * load.
     */
    private boolean loaded = false;
    /**
     * Used in analytics, in log tags and in the onPageFinished provider check. It is dereferenced
     * there without a null check.
     */
    private String providerName;

    public BannerAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void trackClick() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, providerName);
        Analytics.logEvent(AnalyticsEventType.BannerAdClick, event);
    }

    private void markLoaded() {
        loaded = true;

        if (adListener != null)
            adListener.onAdLoaded(true);
    }

    private void markFailed() {
        loaded = false;

        if (adListener != null)
            adListener.onAdLoaded(false);
    }

    /**
     * Exposed so callers can load the ad page; this class never loads a URL itself.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Empty hook, does nothing by default.
     *
     */
    public void onShown() {
    }

    /**
     * Empty hook, does nothing by default.
     *
     */
    public void onHidden() {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Compatibility mode lets a secure page load some insecure subresources, as mixed ad
        // content may need.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Remote debugging of web contents is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Bridge methods are invoked from page script on a WebView background thread, not the main
        // thread, so the listener is notified from that thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onAdLoaded() {
                markLoaded();
            }

            @JavascriptInterface
            public void onAdFailed() {
                markFailed();
            }

            @JavascriptInterface
            public void onInfoMsg(String msg) {
                Log.d("jdoe", "[" + providerName + "] JS interface: " + msg);
            }
        }, "Android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // these providers are treated as loaded once the page has finished
                if(providerName.equals("spindl") || providerName.equals("numia") || providerName.equals("cointraffic")) {
                    markLoaded();
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Ignored once loaded, so a failing subresource after success does not flip the
                // state to failed.
                if (!loaded) {
                    markFailed();
                }

                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels navigation inside the banner and opens http and https
                // links in an external viewer. Other schemes return false and load in the WebView.
                if ("http".equals(request.getUrl().getScheme()) || "https".equals(request.getUrl().getScheme())) {
                    // open web links outside of this view
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    view.getContext().startActivity(intent);
                    return true;
                }

                return false;
            }
        });

        webView.setOnTouchListener(new OnTouchListener() {
            long downTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Counts as a click only when down and up are at most 200 ms apart. For
                        // example, down at 1 000 and up at 1 150 is 150 ms and is tracked; a
                        // longer press or drag is not.
                        if (event.getEventTime() - downTime <= 200) {
                            trackClick();
                        }
                        break;
                }
                // Returning false leaves the event to the WebView, so the page still receives the
                // tap.
                return false;
            }
        });
    }

    /**
     * Sets new ad listener object which will be notified about ad loaded
     */
    public void setAdListener(BannerAds.Listener listener) {
        adListener = listener;
    }

    /**
     * Sets the provider name used for click tracking and log output.
     *
     */
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

}
