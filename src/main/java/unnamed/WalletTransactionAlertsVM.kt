/*
 * Turns the Realm's portfolios into lists of blockchain and address pairs, then asks the data
 * manager's walletAlerts to subscribe or unsubscribe them from launched coroutines, passing the
 * result to a callback. Subscribing covers only shown portfolios on one chain. Stopping covers
 * every portfolio and hands the response to DisableWalletAlertsAction.
 */
package unnamed

import kotlinx.coroutines.runBlocking

class WalletTransactionAlertsVM(private var dataManager: DataManager) : AppViewModel() {

    override fun getDataManager(): DataManager {
        return dataManager
    }

    fun alertWalletsOnChain(blockChanId: String){
        val walletsList = AnalyticsTracker.getRealm().where(Portfolio::class.java).findAll()
        val accountRequest = ArrayList<SelectedItem>()
        walletsList.forEach { portfolio ->
            if (portfolio.isShown()) {
                portfolio.getConnectedWallets().forEach { wallet ->
                    if (wallet.chainId == blockChanId) {
                        accountRequest.add(SelectedItem(wallet.blockchain, wallet.address))
                    }
                }
            }
        }

        // No request goes out when nothing matched.
        if (accountRequest.isNotEmpty()) {
            subscribeToWalletTransactionAlerts(AlertRequest(accountRequest))
        }
    }

    fun stopPortfoliosNotification() {
        runBlocking {
            AnalyticsTracker.getRealm().executeTransaction {
                val wallets = it.where(Portfolio::class.java).findAll()
                val accountRequest = ArrayList<SelectedItem>()
                wallets.forEach { portfolio ->
                    portfolio.getConnectedWallets().forEach { wallet ->
                        accountRequest.add(SelectedItem(wallet.blockchain, wallet.address))
                    }
                }
                // The response reaches DisableWalletAlertsAction, which hides every portfolio.
                unsubscribeFromWalletTransactionAlerts(AlertRequest(accountRequest), DisableWalletAlertsAction)
            }
        }
    }

    /**
     * The default callback ignores the response.
     */
    fun subscribeToWalletTransactionAlerts(request: AlertRequest, onComplete: (AlertResponse) -> Unit = EmptyAlertCallback){
        // The request itself runs in a second coroutine started from the first one.
        launch {
            launch {
                onComplete.invoke(getDataManager().walletAlerts.subscribe(request = request))
            }
        }
    }

    fun unsubscribeFromWalletTransactionAlerts(request: AlertRequest, onComplete: (AlertResponse) -> Unit){
        launch {
            launch {
                onComplete.invoke(getDataManager().walletAlerts.unsubscribe(request = request))
            }
        }
    }
}
