/*
 * The app's shared Realm: App prepares Realm with the application context at start (Realm.init) and
 * opens it, and screens, workers and the push handler reach
 * the store through getRealm, which opens it again after closeRealm closed it.
 */
package unnamed

import android.content.Context
import android.os.Looper
import io.realm.Realm

object AnalyticsTracker {
    private var realm: Realm? = null

    @JvmStatic
    fun init(context: Context) {
        Realm.init(context)
        getRealm()
    }

    @JvmStatic
    fun getRealm(): Realm {
        // Only the main thread's instance is kept; other threads get their own.
        if (Looper.myLooper() != Looper.getMainLooper()) return Realm.getDefaultInstance()
        val open = realm
        if (open != null && !open.isClosed) return open
        return Realm.getDefaultInstance().also { realm = it }
    }

    @JvmStatic
    fun closeRealm() {
        realm?.close()
        realm = null
    }
}
