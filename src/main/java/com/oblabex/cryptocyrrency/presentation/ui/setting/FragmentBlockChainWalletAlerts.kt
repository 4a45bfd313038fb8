/*
 * Shows the blockchains that support wallet alerts alongside the user's portfolios, and turns
 * alerts on or off when a portfolio's switch is toggled. onViewCreated runs three steps in order:
 * it wires both lists, parses the supported chain list into parallel name and slug lists, then
 * installs the toggle listener on WalletAdapter. On a toggle, the portfolio's wallets whose
 * blockchain matches a parsed coin slug are gathered. The portfolio's visible flag is saved in a
 * Realm transaction, and a subscribe or unsubscribe request is sent for those wallets. The Realm
 * reached through AnalyticsTracker is shared with the adapter and closed on pause and on destroy.
 */
package com.oblabex.cryptocyrrency.presentation.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import unnamed.AnalyticsTracker
import unnamed.ApiKeys
import unnamed.BaseFragment
import unnamed.ConnectionsAdapter
import unnamed.ChainWalletAlertsBinding
import com.google.gson.JsonParser
import unnamed.KoinUtils
import unnamed.PortfolioModel
import unnamed.WalletTransactionAlertsVM
import unnamed.SelectedItem
import unnamed.AlertRequest

class FragmentBlockChainWalletAlerts : BaseFragment() {
    private lateinit var binding: ChainWalletAlertsBinding

    private val connectionsAdapter by lazy { ConnectionsAdapter() }
    /**
     * requireContext() throws before the fragment is attached, so this lazy value must first be
     * read after attachment. The first read is in setupRecyclerViews, and that read also runs the
     * adapter's Realm query.
     */
    private val walletAdapter by lazy { requireContext().let { WalletAdapter(it) } }
    val alertService: WalletTransactionAlertsVM = KoinUtils.get(WalletTransactionAlertsVM::class.java)
    /**
     * blockchainNames and coinSlugs are filled side by side, so the same index in each refers to
     * one chain entry. Only coinSlugs is used to filter wallets.
     */
    private val blockchainNames = ArrayList<String>()
    private val coinSlugs = ArrayList<String>()
    /**
     * Holds the last matching wallet from the most recent toggle; it is assigned only inside the
     * toggle listener.
     */
    lateinit var wallet: SelectedItem

    /**
     * The View parameter is unused; it exists so the method reference fits setOnClickListener.
     */
    private fun closeActivity(view: View) {
        activity?.let { it.finish() }
    }

    private fun observeWallets() {
        // One list is shared by every toggle and cleared at the start of each, so a request
        // carries only the toggled portfolio's wallets.
        val wallets = ArrayList<SelectedItem>()
        walletAdapter.setListener(object : WalletAdapter.OnWalletToggleListener {
            override fun onWalletToggled(portfolioWalletItem: PortfolioModel, isEnable: Boolean) {
                wallets.clear()
                portfolioWalletItem.walletList.forEach {
                    // A wallet's blockchain is compared against coin slugs, the same rule
                    // WalletAdapter uses to grey rows. For example, a portfolio with three
                    // wallets, two of which match, sends a request holding two items.
                    if (coinSlugs.contains(it.getBlockchain())) {
                        wallet = SelectedItem(it.getBlockchain(), it.address)
                        wallets.add(wallet)
                    }
                }

                // setVisibleFlag changes a Realm-managed object, which must happen inside a write
                // transaction. The flag is saved even when no wallet matched.
                AnalyticsTracker.getRealm().beginTransaction()
                portfolioWalletItem.setVisibleFlag(isEnable)
                AnalyticsTracker.getRealm().commitTransaction()
                // With no matching wallet, no request is sent. The result callbacks of both
                // requests are empty, so outcomes are ignored.
                if (wallets.isNotEmpty()) {
                    if (isEnable) {
                        alertService.subscribeToWalletTransactionAlerts(AlertRequest(wallets)) { _ ->
                        }
                    } else {
                        alertService.unsubscribeFromWalletTransactionAlerts(AlertRequest(wallets)) { _ ->
                        }
                    }
                }
            }
        })
    }

    private fun loadBlockchains() {
        // Expects a JSON array of objects, each with string fields "blockchain_name" and
        // "coinslug"; a missing field or a non-array value throws here.
        val connections = JsonParser.parseString(ApiKeys.getWalletAlertChains()).asJsonArray
        // Clearing first keeps repeated calls from duplicating entries.
        blockchainNames.clear()
        coinSlugs.clear()
        for (connection in connections) {
            val name = connection.asJsonObject["blockchain_name"].asString
            val coinSlug = connection.asJsonObject["coinslug"].asString
            blockchainNames.add(name)
            coinSlugs.add(coinSlug)
            connectionsAdapter.setItems(blockchainNames)
        }
    }

    private fun setupRecyclerViews() {
        // FlexboxLayoutManager with ROW and NOWRAP lays the chain names out on a single line that
        // does not wrap.
        val layoutManager: FlexboxLayoutManager = FlexboxLayoutManager(requireContext())
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.NOWRAP
        val recyclerView = binding.rvBlockchainNames
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = connectionsAdapter
        recyclerView.invalidateItemDecorations()

        val walletsRecyclerView = binding.rvPortfolioWallets
        walletsRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        walletsRecyclerView.adapter = walletAdapter
        binding.actionBack.setOnClickListener(this::closeActivity)

        // When Realm holds no portfolios, the empty view replaces the wallet list; otherwise both
        // keep their layout visibility.
        if (AnalyticsTracker.getRealm().where(PortfolioModel::class.java).findAll().isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.rvPortfolioWallets.visibility = View.GONE
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChainWalletAlertsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        AnalyticsTracker.closeRealm()
        super.onDestroy()
    }

    override fun onPause() {
        // Closing here as well as in onDestroy releases the realm whenever the screen is paused.
        AnalyticsTracker.closeRealm()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
        loadBlockchains()
        // Runs after setupRecyclerViews has created the adapter. Each view holder copies the
        // listener when it is created, so holders built before this call hold none.
        observeWallets()
    }

    /**
     * Reports that it cannot scroll vertically, so a RecyclerView using it does not scroll on that
     * axis.
     */
    class CustomLayoutManager protected constructor() :
        LinearLayoutManager(null) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
}
