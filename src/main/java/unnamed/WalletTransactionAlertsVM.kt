/*
 * Turns the Realm's portfolios into lists of blockchain and address pairs, then asks the data
 * manager's walletAlerts to subscribe or unsubscribe them from launched coroutines, passing the
 * result to a callback. Subscribing covers only shown portfolios on one chain. Stopping covers
 * every portfolio and hands the response to DisableWalletAlertsAction.
 */
package unnamed

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class WalletTransactionAlertsVM(private var dataManager: DataManager) : AppViewModel() {

    override fun getDataManager(): DataManager {
        return dataManager
    }

    fun alertWalletsOnChain(blockchainId: String){
        val portfolios = AnalyticsTracker.getRealm().where(PortfolioModel::class.java).findAll()
        val accountRequest = ArrayList<SelectedItem>()
        portfolios.forEach { portfolio ->
            if (portfolio.isShown()) {
                portfolio.getWalletList().forEach { wallet ->
                    if (wallet.blockchain == blockchainId) {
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
                val portfolios = it.where(PortfolioModel::class.java).findAll()
                val accountRequest = ArrayList<SelectedItem>()
                portfolios.forEach { portfolio ->
                    portfolio.getWalletList().forEach { wallet ->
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
        this.request(RequestOptions(showLoading = false)) {
            coroutineScope { launch {
                onComplete.invoke(getDataManager().walletAlerts.subscribe(request = request))
            } }
        }
    }

    fun unsubscribeFromWalletTransactionAlerts(request: AlertRequest, onComplete: (AlertResponse) -> Unit){
        this.request(RequestOptions(showLoading = false)) {
            coroutineScope { launch {
                onComplete.invoke(getDataManager().walletAlerts.unsubscribe(request = request))
            } }
        }
    }
}
