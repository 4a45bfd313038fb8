/*
 * Feeds a StateTracker from system broadcasts. A subclass supplies the IntentFilter and handles
 * each Intent, and this base class registers one receiver on appContext when tracking starts and
 * removes it when tracking stops.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

internal abstract class BroadcastReceiverSource<T>(context: Context, taskExecutor: TaskExecutor) :
    StateTracker<T>(context, taskExecutor) {

    /**
     * One instance is kept for the object's lifetime, so the unregister call in stopTracking
     * refers to the same receiver that startTracking registered.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onBroadcast(intent)
        }
    }

    abstract fun getIntentFilter(): IntentFilter

    abstract fun onBroadcast(intent: Intent)

    override fun startTracking() {
        Logger.get().debug(TAG, "${javaClass.simpleName}: registering receiver")
        // getIntentFilter is called again on every start rather than once, so the filter is read
        // fresh for each registration.
        appContext.registerReceiver(receiver, getIntentFilter())
    }

    override fun stopTracking() {
        Logger.get().debug(TAG, "${javaClass.simpleName}: unregistering receiver")
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // call has to follow a matching startTracking.
        appContext.unregisterReceiver(receiver)
    }

}
