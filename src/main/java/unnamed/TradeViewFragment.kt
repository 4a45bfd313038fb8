/*
 * Shows a chart screen for one serialized trade item. The screen has a header with a logo, a title
 * and the exchange, and a WebView that loads generated HTML embedding a charting widget script.
 * newInstance puts the item into the arguments, and onCreateView reads it back so that it is set
 * before onViewCreated binds the header and builds the HTML. The fragment's pause, resume, destroy
 * and save callbacks are forwarded to the WebView. On recreation the saved WebView state is
 * restored instead of the page being loaded again.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule
import com.google.android.material.imageview.ShapeableImageView

import im.delight.android.webview.AdvancedWebView

import java.util.Locale

class TradeViewFragment : BaseFragment() {

    private lateinit var item: TradeItem
    private lateinit var webView: AdvancedWebView
    private lateinit var logoView: ShapeableImageView
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var backButton: ImageView
    private val autoSize: Boolean = true

    /**
     * Example: with exchange "X", symbol "btc" and quote "EUR", the title is "X:btcEUR". With
     * exchange "AVG" and the same symbol, the title becomes "CRYPTO:BTCUSD" and the symbol becomes
     * "btcUSD".
     */
    private fun buildWidgetHtml(): String {
        var symbol: String = item.symbol() + item.quote()
        var title: String = item.exchange() + ":" + symbol
        // Average-price items are charted against USD
        if (item.exchange() == "AVG") {
            title = "CRYPTO:" + item.symbol().uppercase(Locale.ROOT) + "USD"
            symbol = item.symbol() + "USD"
        }

        Logger.forTag("TradeItem").log(item.exchange() + " " + title + " " + symbol)
        val exchange = item.exchange().uppercase(Locale.getDefault())
        val timeZone = item.timezone()
        val theme = item.theme().label()

        // The symbol fills the link and its label, while the title fills the widget's symbol
        // field. The inner div id matches container_id so that the widget renders into that div.
        return "\n        <div class=\"tradingview-widget-container\">\n          <div id=\"tradingview_6ff6c\"></div>\n          <div class=\"tradingview-widget-copyright\">\n          <a href=\"https://www.tradingview.com/symbols/" +
            symbol + "/?exchange=" + exchange +
            "\"\n          rel=\"noopener\" target=\"_blank\"><span class=\"blue-text\">" + symbol +
            " Chart</span></a> by TradingView</div>\n          <script type=\"text/javascript\" src=\"https://s3.tradingview.com/tv.js\"></script>\n          <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n          <body style=\"background-color: transparent;\">\n          <script type=\"text/javascript\">                              \n          new TradingView.widget(\n          {\n          \"autosize\": " +
            autoSize + ",\n          \"symbol\": \"" + title +
            "\",\n          \"interval\": \"D\",\n          \"timezone\": \"" + timeZone +
            "\",\n          \"theme\": \"" + theme + "\",\n          \"style\": \"1\",\n          \"locale\": \"" +
            item.locale() +
            "\",\n          \"toolbar_bg\": \"#f1f3f6\",\n          \"enable_publishing\": false,\n          \"allow_symbol_change\": true,\n          \"container_id\": \"tradingview_6ff6c\"\n        });\n        </script>\n        </div>\n             "
    }

    private fun loadChart() {
        val html = buildWidgetHtml()
        webView.loadHtml(html)
    }


    /**
     * Example: symbol "btc" with quote "EUR" gives "btc  / EUR". An "AVG" item always shows "/
     * USD", matching the chart built in buildWidgetHtml.
     */
    private fun bindItem() {
        val title = if (item.exchange() == "AVG")
            item.symbol() + "  / USD" else
            item.symbol() + "  / ${item.quote()}"
        titleView.setText(title)

        subtitleView.setText(item.exchange())
        // The logo URL is the host-resolved base with the item's slug appended.
        val url = ApiHosts.url("https://media.example/api/coin-logo?coinslug=") + item.slug()
        val placeholder = MyGlideModule.createDefaultShimmer(activity)
        with(ImageLoader) { logoView.loadWithPlaceholder(url, CacheDuration.Days3, placeholder!!) }

        // Back closes the whole hosting activity, not just this fragment.
        backButton.setOnClickListener{ activity?.finish() }
    }

    private fun bindViews(view: View) {
        webView = view.findViewById(R.id.webView)
        logoView = view.findViewById(R.id.ivLogo)
        titleView = view.findViewById(R.id.tvTitle)
        subtitleView = view.findViewById(R.id.tvSubTitle)
        backButton = view.findViewById(R.id.ivBack)
    }

    /**
     * The background colour follows the current theme, so the widget page's transparent body shows
     * black at night and white in light mode.
     */
    private fun configureWebView() {
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.domStorageEnabled = true
        val color = when (ThemeMode.fromActivity(requireContext())) {
            ThemeMode.Night -> android.R.color.black
            ThemeMode.Light -> R.color.white
        }
        webView.setBackgroundColor(DrawableLoader.getColor(color))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This key must match the one written by newInstance. Every later method reads the
        // lateinit item, so it has to be assigned here first.
        item = requireArguments().getSerializable("ITEM_ARGUMENT") as TradeItem
        return inflater.inflate(R.layout.trade_view_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This saved state is what onActivityCreated hands back to restoreState.
        webView.saveState(outState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        bindItem()
        configureWebView()
        // On recreation the page is not rebuilt. The WebView content comes from the state restored
        // in onActivityCreated.
        if (savedInstanceState == null) {
            loadChart()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(item: TradeItem): TradeViewFragment {
            // The item is carried as a Serializable under the key that onCreateView reads.
            val bundle = Bundle().apply {
                putSerializable("ITEM_ARGUMENT", item)
            }
            return TradeViewFragment().apply {
                arguments = bundle
            }
        }

    }
}
