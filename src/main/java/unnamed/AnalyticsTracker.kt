/*
 * The app's local database (Realm): init, at app start, prepares Realm with the application context before any
 * screen, widget or worker opens an instance.
 */
package unnamed

import android.content.Context
import io.realm.Realm

object AnalyticsTracker {

    @JvmStatic
    fun init(context: Context) {
        Realm.init(context)
    }
}
