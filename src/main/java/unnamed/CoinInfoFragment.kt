/*
 * Fragment for a coin's info tab. It reads the coin slug from its arguments when the view is
 * created. bindCoinDetails does the rest once the view exists: it fills the market figures,
 * supply, all-time high and low, genesis date, token contracts and description, then swaps the
 * loading view for the content. Currency values are shown in the exchange pair, converted by a
 * rate when the pair is not a supported currency. On a non-English device the description is
 * translated by a background task, and a button switches between the original and the translated
 * text.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.oblabex.cryptocyrrency.R
import com.ms.square.android.expandabletextview.ExpandableTextView
import java.text.NumberFormat
import java.util.Locale

class CoinInfoFragment : BaseFragment() {

    private var coinSlug: String? = null

    companion object {

        /**
         * Puts all three values in the arguments Bundle. onCreateView reads coinSlug back from it,
         * and bindCoinDetails reads exchangePair.
         */
        @JvmStatic
        fun newInstance(coinSym: String?, coinSlug: String?, exchangePair: String?) =
                CoinInfoFragment().apply {
                    arguments = Bundle().apply {
                        putString("coinSym", coinSym)
                        putString("coinSlug", coinSlug)
                        putString("exchangePair", exchangePair)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requireArguments throws when no arguments were set, so instances must be built with
        // newInstance.
        coinSlug = requireArguments().getString("coinSlug")
        return inflater.inflate(R.layout.fragment_detail_tab_info, container, false)
    }

    private fun bindDescription(coinDetails: CoinDetails) {
        // Trimmed so that a description of only whitespace counts as empty and hides the whole
        // container.
        val description = coinDetails.description.trim()

        if (description.isEmpty()) {
            requireView().findViewById<View>(R.id.description_container).visibility = View.GONE
        } else {
            val descriptionView = requireView().findViewById<ExpandableTextView>(R.id.description);
            val translateButton: TextView = requireView().findViewById(R.id.btn_translate);

            // Only language codes are compared, so any English locale, such as en-GB, shows the
            // original text and no translate button.
            if (Locale.getDefault().language == Locale.ENGLISH.language){
                descriptionView.setText(description);
            }else{
                // Translation starts at once. When the result arrives, the description is replaced
                // and the button reads "EN", which offers a switch back to the original.
                translateText(description) { translatedText ->
                    descriptionView.setText(translatedText);
                    translateButton.setText(Locale.ENGLISH.language.uppercase(Locale.getDefault()));
                }
                translateButton.visibility = View.VISIBLE;
                translateButton.setOnClickListener {
                    // The button label holds the current state: "EN" means the translation is
                    // showing, so a tap restores the original. Any other label starts a new
                    // translation.
                    if(translateButton.getText() == Locale.ENGLISH.language.uppercase(Locale.getDefault())){
                        descriptionView.setText(description);
                        // The label is the raw device language code, for example "de", and is not
                        // uppercased like "EN".
                        translateButton.setText(Locale.getDefault().language);
                    }else{
                        translateText(description) { translatedText ->
                            descriptionView.setText(translatedText);
                            translateButton.setText(Locale.ENGLISH.language.uppercase(Locale.getDefault()));
                        }
                    }
                }
            }

        }
    }

    private fun translateText(text: String, successCallback: (String) -> Unit) {
        // The result is passed on only while the fragment is still attached, so a translation that
        // finishes after the user leaves does not touch the views.
        val translateTask = network_status.TranslateTask(object : network_status.TranslateCallback(){
            override fun onResult(resultQuery: String) {
                if (activity != null && isAdded) {
                    successCallback(resultQuery);
                }
            }
        })
        // The device language and the text are passed to the task as its arguments.
        translateTask.execute(Locale.getDefault().language, text);
    }

    fun bindCoinDetails(coinDetails: CoinDetails?) {
        // Nothing happens without a view. With a view but null details, only the loading indicator
        // is hidden and the content is not made visible.
        if (view != null && coinDetails != null) {
            val exchangePair = requireArguments().getString("exchangePair")
            val supportedCurrency = ChainUiUtils.toSupportedCurrency(exchangePair)
            // Values are read in supportedCurrency. If exchangePair is not supported, they are scaled by
            // its rate, e.g. 100 at a rate of 0.9 shows 90. Otherwise the rate is 1.0.
            val exchangeRate = if (supportedCurrency != exchangePair) CurrencyRate.getRateFor(exchangePair) else 1.0

            requireView().findViewById<TextView>(R.id.rank).text = coinDetails.marketCapRank.toString()
            requireView().findViewById<TextView>(R.id.marketCap).text = ChainUiUtils.formatCurrencyValue(coinDetails.getMarketCap(supportedCurrency) * exchangeRate, exchangePair, true, false, false, false)
            // Only positive values get a "+" prefix here; zero gets none.
            requireView().findViewById<TextView>(R.id.marketCapChange24h).text = (if (coinDetails.getMarketCapChange24h(supportedCurrency) > 0) "+" else "") + ChainUiUtils.formatCurrencyValue(coinDetails.getMarketCapChange24h(supportedCurrency) * exchangeRate, exchangePair, true, false, false, false)
            // The percentage is not scaled by the rate. For example, 2.5 shows "+2.50% ↑" and
            // -1.234 shows "-1.23% ↓". Zero takes the down form, "0.00% ↓".
            requireView().findViewById<TextView>(R.id.marketCapChangePercentage24h).text = String.format(Locale.getDefault(), if (coinDetails.getMarketCapChangePercent24h(supportedCurrency) > 0) "+%.2f%% \u2191" else "%.2f%% \u2193", coinDetails.getMarketCapChangePercent24h(supportedCurrency))
            requireView().findViewById<TextView>(R.id.volume24h).text = ChainUiUtils.formatCurrencyValue(coinDetails.getTotalVolume(supportedCurrency) * exchangeRate, exchangePair, true, false, false, false)

            val numberFormatter = NumberFormat.getNumberInstance()

            // A supply of exactly 0.0 shows as "---". Other values are cut to whole units, so
            // 21000000.7 shows as 21,000,000 in an English locale.
            requireView().findViewById<TextView>(R.id.total_supply).text = if (coinDetails.totalSupply == 0.0) "---" else numberFormatter.format(coinDetails.totalSupply.toLong())
            requireView().findViewById<TextView>(R.id.circulating_supply).text = if (coinDetails.circulatingSupply == 0.0) "---" else numberFormatter.format(coinDetails.circulatingSupply.toLong())

            requireView().findViewById<TextView>(R.id.ath).text = ChainUiUtils.formatCurrencyValue(coinDetails.getAth(supportedCurrency) * exchangeRate, exchangePair, false, false, false, false)
            requireView().findViewById<TextView>(R.id.ath_date).text = coinDetails.getAthDate(supportedCurrency)
            // Unlike the market cap percentage, zero shows plainly as "0.00%" with no arrow.
            requireView().findViewById<TextView>(R.id.ath_change).text = if (coinDetails.athChangePercentage == 0.0) "0.00%" else String.format(Locale.getDefault(), if (coinDetails.athChangePercentage > 0) "+%.2f%% \u2191" else "%.2f%% \u2193", coinDetails.athChangePercentage)

            requireView().findViewById<TextView>(R.id.atl).text = ChainUiUtils.formatCurrencyValue(coinDetails.getAtl(supportedCurrency) * exchangeRate, exchangePair, false, false, false, false)
            requireView().findViewById<TextView>(R.id.atl_date).text = coinDetails.getAtlDate(supportedCurrency)
            requireView().findViewById<TextView>(R.id.atl_change).text = if (coinDetails.atlChangePercentage == 0.0) "0.00%" else String.format(Locale.getDefault(), if (coinDetails.atlChangePercentage > 0) "+%.2f%% \u2191" else "%.2f%% \u2193", coinDetails.atlChangePercentage)
            requireView().findViewById<TextView>(R.id.genesis).text = coinDetails.genesisDateFormatted

            if (coinDetails.contracts.isEmpty()) {
                requireView().findViewById<View>(R.id.contractsContainer).visibility = View.GONE
            } else {
                val listView: ListView = requireView().findViewById(R.id.list_view_token_contracts);
                // Each entry of the contracts map becomes one row of the list.
                val listAdapter = TokenContractsAdapter(context, coinDetails.contracts.entries.toList())
                listView.adapter = listAdapter

                // Size the ListView to the height of its content
                ChainUiUtils.setListViewHeightToContent(listView);

                val expandOrCollapseImageButton: ImageView = requireView().findViewById(R.id.expand_collapse_contract_addresses);
                // With three or fewer contracts the expand button is hidden, so the list cannot be
                // toggled.
                if (coinDetails.contracts.size <= 3) {
                    expandOrCollapseImageButton.visibility = View.GONE
                }else {
                    expandOrCollapseImageButton.setOnClickListener {
                        toggleContractsExpansion(listAdapter, expandOrCollapseImageButton, listView,  it);
                    }
                }
            }

            bindDescription(coinDetails)

            // The loading indicator is swapped for the content only after every field above is
            // filled.
            requireView().findViewById<View>(R.id.loading_info).visibility = View.GONE
            requireView().findViewById<View>(R.id.info_content).visibility = View.VISIBLE
        } else if (view != null) {
            requireView().findViewById<View>(R.id.loading_info).visibility = View.GONE
        }
    }

    /**
     * Flips the list between its first rows and all of them; the icon follows the new state. The
     * list height is then measured again to fit its content.
     */
    private fun toggleContractsExpansion(listAdapter: TokenContractsAdapter, expandOrCollapseImageButton: ImageView, listView: ListView, view: View){
        listAdapter.setExpanded(!listAdapter.isExpanded())
        if (listAdapter.isExpanded()) {
            expandOrCollapseImageButton.setImageResource(2131231544)
        } else {
            expandOrCollapseImageButton.setImageResource(2131231545)
        }

        // Adjust the ListView height to content height
        ChainUiUtils.setListViewHeightToContent(listView);
    }
}
