/*
 * Callback for an unsubscribe response that sets the visible flag to false on every Portfolio
 * inside one Realm write transaction, whatever the response holds.
 */
package unnamed

import io.realm.Realm

object DisableWalletAlertsAction : (AlertResponse) -> Unit {

    override fun invoke(response: AlertResponse) {
        clearAllAlerts(response)
    }

    fun clearAllAlerts(response: AlertResponse){
        AnalyticsTracker.getRealm().executeTransaction {
            disableWalletAlerts(it)
        }
    }

    private fun disableWalletAlerts(realm: Realm){
        realm.where(PortfolioModel::class.java).findAll().forEach { it.setVisibleFlag(false) }
    }

}
