/*
 * Stand-in for AdvancedWebView (im.delight.android:webview), which is served from no Maven
 * registry the build uses. It is the platform WebView with the members the app calls: loadHtml
 * shows an HTML page given as text, onDestroy takes the view out of its parent and frees it.
 */
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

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

    /** Call from the host's onDestroy(View): the view can't be used afterwards. */
    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
