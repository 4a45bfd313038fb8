/*
 * Stand-in for AdvancedWebView (im.delight.android.webview), which no registry here serves: a
 * WebView that sends extra HTTP headers with every page it loads, tells a listener about pages and
 * downloads, and handles the back key by going back in its history. Only the members the app calls.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class AdvancedWebView extends WebView {

    /** Told when a page starts, finishes or fails, and when a download or an outside page is asked for. */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private final Map<String, String> httpHeaders = new HashMap<>();
    private Listener listener;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the page html, with no base URL (scripts and links in it load by their full URLs). */
    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
        setDownloadListener((url, userAgent, disposition, mimeType, length) -> {
            if (this.listener != null)
                this.listener.onDownloadRequested(url, android.webkit.URLUtil.guessFileName(url, disposition, mimeType),
                        mimeType, length, disposition, userAgent);
        });
        super.setWebViewClient(new ListeningClient(null));
    }

    /** The given client still gets every call; the listener is told as well. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new ListeningClient(client));
    }

    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public void removeHttpHeader(String name) {
        httpHeaders.remove(name);
    }

    @Override
    public void loadUrl(String url) {
        if (httpHeaders.isEmpty()) super.loadUrl(url);
        else super.loadUrl(url, new HashMap<>(httpHeaders));
    }

    /** Goes back a page if it can; true when there was nothing to go back to, so the caller may close. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    /** No file chooser is opened by this stand-in, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        removeAllViews();
        destroy();
    }

    private class ListeningClient extends WebViewClient {
        private final WebViewClient client;

        ListeningClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (client != null) return client.shouldOverrideUrlLoading(view, url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url, favicon);
            if (client != null) client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
            if (client != null) client.onPageFinished(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) listener.onPageError(errorCode, description, failingUrl);
            if (client != null) client.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
