/*
 * Wallet-transaction alerts on the app's API server: subscribes or unsubscribes wallets
 * (blockchain and address) so that their transactions are pushed to the device
 * (DataManager.walletAlerts).
 */
package unnamed

import retrofit2.http.Body
import retrofit2.http.POST

interface WalletAlertsApi {
    @POST("wallet-alerts/subscribe")
    suspend fun subscribe(@Body request: AlertRequest): AlertResponse

    @POST("wallet-alerts/unsubscribe")
    suspend fun unsubscribe(@Body request: AlertRequest): AlertResponse
}
