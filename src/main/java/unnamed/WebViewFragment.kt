/*
 * Shows a web page in the app: the page at the "linkUrl" argument (the app's own hosts follow the
 * app.backend setting through ApiHosts), with zoom when "allowZoom" is set, and a toolbar with the
 * "Tille" title and a back arrow when "showToolBar" is set.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.oblabex.cryptocyrrency.R

class WebViewFragment : BaseFragment() {

    fun withArguments(args: Bundle): WebViewFragment = apply { arguments = args }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web_view, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        val toolbar = view.findViewById<Toolbar>(R.id.web_toolbar)
        if (args.getBoolean("showToolBar")) {
            toolbar.title = args.getString("Tille", "")
            toolbar.setNavigationIcon(R.drawable.ic_back)
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        } else {
            toolbar.visibility = View.GONE
        }
        val webView = view.findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.setSupportZoom(args.getBoolean("allowZoom"))
        webView.settings.builtInZoomControls = args.getBoolean("allowZoom")
        webView.webViewClient = WebViewClient()
        args.getString("linkUrl")?.let { webView.loadUrl(ApiHosts.url(it)) }
    }
}
