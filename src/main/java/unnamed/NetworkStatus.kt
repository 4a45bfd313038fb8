/*
 * Whether the device is online. While monitoring (started by MainActivity) the state follows the
 * system's network callbacks; refresh reads it again, as after a failed request. Without
 * monitoring each question asks the ConnectivityManager.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

object NetworkStatus {
    @Volatile
    private var connected: Boolean? = null

    @JvmStatic
    fun isConnected(): Boolean = connected ?: query(AppContext.get())

    @JvmStatic
    fun startMonitoring(context: Context) {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                connected = true
            }

            override fun onLost(network: Network) {
                connected = query(context)
            }
        })
    }

    @JvmStatic
    fun refresh(context: Context) {
        connected = query(context)
    }

    @Suppress("DEPRECATION")
    private fun query(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
