/*
 * The stored alerts (PriceAlert in Realm) as the alert screens and the push service change them:
 * finding an alert a push names, saving a new or edited alert, removing one, and switching one off
 * again when the server didn't take it. Every change tells the alert screens to reload, with the
 * local broadcast "notifyAlertsChanged".
 */
package unnamed

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oblabex.cryptocyrrency.R
import io.realm.Realm

object AlertActions {

    const val ALERTS_CHANGED = "notifyAlertsChanged"

    /** Detached copies of every stored alert. */
    @JvmStatic
    fun getAllAlerts(): List<PriceAlert> = Realm.getDefaultInstance().use { realm ->
        realm.copyFromRealm(realm.where(PriceAlert::class.java).findAll())
    }

    /**
     * The stored alert a push names, or null. The guid is the alert's id, or one side's guid on the
     * server (the id with ".up" or ".down"); a given exchange must match too. The alert is the
     * stored object, for the caller to change in a transaction of its own open Realm.
     */
    @JvmStatic
    fun findByGuid(guid: String?, exchange: String?): PriceAlert? {
        if (guid == null) return null
        val realm = Realm.getDefaultInstance()
        try {
            var query = realm.where(PriceAlert::class.java).equalTo("id", guid.substringBefore('.'))
            if (exchange != null) query = query.equalTo("aggregationMode", exchange)
            return query.findFirst()
        } finally {
            realm.close()
        }
    }

    /** As findByGuid, for pushes that name the alert by a number. */
    @JvmStatic
    fun findById(id: Int, exchange: String?): PriceAlert? = findByGuid(id.toString(), exchange)

    @JvmStatic
    fun onAlertCreated(alert: PriceAlert, onDone: () -> Unit) {
        write { realm -> realm.copyToRealm(alert) }
        onDone()
    }

    /** The stored alert of the same id is replaced by the edited one. */
    @JvmStatic
    fun onAlertUpdated(alert: PriceAlert, onDone: () -> Unit) {
        write { realm ->
            realm.where(PriceAlert::class.java).equalTo("id", alert.id).findFirst()?.deleteFromRealm()
            realm.copyToRealm(alert)
        }
        onDone()
    }

    @JvmStatic
    fun removeLocal(alert: PriceAlert, onDone: () -> Unit) {
        val id = alert.id
        write { realm -> realm.where(PriceAlert::class.java).equalTo("id", id).findFirst()?.deleteFromRealm() }
        onDone()
    }

    /**
     * data is the server's answer to registerAlert, null when it didn't take the alert: then the
     * alert, just switched on, is switched off again, as it can't fire.
     */
    @JvmStatic
    fun applyRegistration(alert: PriceAlert, data: AlertResponse?) {
        if (data != null) return
        val id = alert.id
        write { realm -> realm.where(PriceAlert::class.java).equalTo("id", id).findFirst()?.setBelowEnabled(false) }
        ToastUtils.show(R.string.alert_not_enabled)
    }

    /** Tells the alert screens to read the stored alerts again. */
    @JvmStatic
    fun resetAlertCaches() {
        LocalBroadcastManager.getInstance(AppContext.get()).sendBroadcast(Intent(ALERTS_CHANGED))
    }

    private fun write(change: (Realm) -> Unit) {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { change(it) } }
        resetAlertCaches()
    }
}
