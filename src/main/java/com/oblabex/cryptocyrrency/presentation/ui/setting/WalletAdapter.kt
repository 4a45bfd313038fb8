/*
 * Lists each Realm-stored portfolio as a row with an alert switch and a nested list of its
 * wallets. The adapter queries all PortfolioModel records once, when constructed, and binds them
 * by position. Each WalletViewHolder rebuilds its row on every bind, adding one sub-row per wallet
 * with coin symbol, label, address and logo. Sub-rows whose blockchain is not among the coin slugs
 * of the supported chain list are greyed out. Switch clicks go to the OnWalletToggleListener
 * handed over when the holder was created.
 */
package com.oblabex.cryptocyrrency.presentation.ui.setting

import unnamed.ApiHosts

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule
import io.realm.RealmResults
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import unnamed.AnalyticsTracker
import unnamed.ApiKeys
import unnamed.BillingUtils
import unnamed.CoinInfo
import com.bumptech.glide.signature.ObjectKey
import com.google.gson.JsonParser
import unnamed.PortfolioModel

class WalletAdapter(private val context: Context) : RecyclerView.Adapter<WalletAdapter.WalletViewHolder>() {
    /**
     * The query runs on the shared realm at construction; rows index straight into these results.
     */
    private var portfolios: RealmResults<PortfolioModel> = AnalyticsTracker.getRealm().where(PortfolioModel::class.java).findAll()
    private var listener: OnWalletToggleListener? = null

    override fun onBindViewHolder(holder: WalletViewHolder, position: Int) {
        val item = portfolios[position]
        item?.let {
            holder.bind(it)
            // Hides the divider only on the last row. For example, with 3 portfolios, position 2
            // gives 2 + 1 == 3, so its divider is GONE.
            if (position + 1 == portfolios.size) {
                holder.divider.visibility = View.GONE
            } else {
                holder.divider.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletViewHolder {
        val convertView = LayoutInflater.from(parent.context).inflate(R.layout.block_chain_items_layout, parent, false)
        // The current listener is copied into the holder, so a later setListener call does not
        // reach holders that already exist.
        return WalletViewHolder(context, convertView, listener)
    }

    fun setListener(listener: OnWalletToggleListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return portfolios.size
    }

    class WalletViewHolder(
        private val context: Context,
        itemView: View,
        private var itemClickListener: OnWalletToggleListener?
    ) : RecyclerView.ViewHolder(itemView) {
        private val switchWallet: SwitchCompat = itemView.findViewById(R.id.switch_wallet_alert)
        val divider: View = itemView.findViewById(R.id.line)
        private val container: LinearLayout = itemView.findViewById(R.id.listView)

        private fun onItemClicked(item: PortfolioModel, view: View) {
            // The toggle reaches the listener only when isPremium() returns false. The switch's
            // checked state after the click is passed as isEnable.
            if (!BillingUtils.isPremium()) {
                return itemClickListener?.onWalletToggled(item, switchWallet.isChecked) ?: Unit
            }
        }

        fun bind(item: PortfolioModel) {
            // The switch mirrors isShown(), the flag the fragment writes through setVisibleFlag.
            this.switchWallet.isChecked = item.isShown()

            this.switchWallet.text = item.displayName

            // The click listener is replaced on every bind, so a recycled holder reports the
            // portfolio it currently shows.
            this.switchWallet.setOnClickListener { view ->
                onItemClicked(item, view)
            }

            // Holders are recycled, so old wallet sub-rows are removed before new ones are added.
            container.removeAllViews()
            // The supported chain list is parsed again on every bind.
            val supportedWallets = JsonParser.parseString(ApiKeys.getWalletAlertChains()).asJsonArray
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            for (wallet in item.getWalletList()) {
                val collectionView = inflater.inflate(R.layout.item_portfolio_connection, null)
                val networkIcon = collectionView.findViewById<ImageView>(R.id.icon)
                val networkName = collectionView.findViewById<TextView>(R.id.title)
                val address = collectionView.findViewById<TextView>(R.id.subtitle)
                val delete = collectionView.findViewById<ImageView>(R.id.delete)
                // Rows on this screen cannot delete a wallet, so the delete icon is hidden.
                delete.visibility = View.GONE
                val coin =
                    AnalyticsTracker.getRealm().where(CoinInfo::class.java).equalTo("slug", wallet!!.getCoinSlug()).findFirst()
                var displayName = coin?.symbol ?: ""
                val name = wallet.getLabel()
                val rawAddress = wallet.getAddress()
                // The label is appended only when it is non-empty and differs from the address.
                // For example, symbol "BTC" with label "Savings" shows "BTC [Savings]"; a label
                // equal to the address shows just "BTC".
                if (name.isNotEmpty() && name != rawAddress) {
                    displayName += " [$name]"
                }
                networkName.text = displayName
                address.text = rawAddress

                // The value handed to ObjectKey changes once every 5 days (432,000,000
                // ms). Long division already truncates, so ceil rounds nothing: 1,000,000,000,000
                // ms gives 2314.
                Glide.with(context)
                    .load(ApiHosts.url("https://logos.example/api/coin-logo?coinslug=") + wallet.getCoinSlug())
                    .signature(
                        ObjectKey(
                            ceil(
                                (System.currentTimeMillis() / TimeUnit.DAYS.toMillis(5)).toDouble()
                            ).toInt()
                        )
                    )
                    .placeholder(MyGlideModule.createDefaultShimmer(context))
                    .into(networkIcon)

                // Grey out wallets whose blockchain is not in the supported list
                var isSupported = false
                // Compares the wallet's blockchain against each "coinslug" value and stops at the
                // first match, the same test the fragment uses to pick wallets for requests.
                for (jsonConnection in supportedWallets) {
                    if (wallet.getBlockchain() == jsonConnection.asJsonObject["coinslug"].asString) {
                        isSupported = true
                        break
                    }
                }
                if (!isSupported) {
                    networkName.setTextColor(context.getColor(R.color.colorPlaceholderText))
                    address.setTextColor(context.getColor(R.color.colorPlaceholderText))
                    // Besides the grey text, the logo gets a translucent light-grey colour filter.
                    networkIcon.setColorFilter(Color.argb(150, 200, 200, 200))
                }
                container.addView(collectionView)
            }
        }
    }

    /**
     * isEnable is the switch's checked state right after the user's click, not the stored flag.
     */
    interface OnWalletToggleListener {
        fun onWalletToggled(portfolioWalletItem: PortfolioModel, isEnable: Boolean)
    }
}
