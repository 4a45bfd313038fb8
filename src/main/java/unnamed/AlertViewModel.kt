/*
 * The alerts server's side of the app's alerts. Each active side of an alert (above or increase,
 * below or decrease) is one alert on the server, under the alert's id with ".up" or ".down", in the
 * price, volume or market-cap group that the alert's type names, for this device's push token.
 * createAlert and updateAlert send an edited alert (updateAlert first takes down what the server
 * had for it) and answer only when the server took it; otherwise the user is told it wasn't saved.
 * registerAlert puts an enabled alert's sides up again and unregisterAlert takes them down (a side
 * the server doesn't have counts as gone); both always answer. Answers come on the main thread.
 */
package unnamed

import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.app.App
import retrofit2.HttpException
import java.io.IOException
import kotlin.math.abs

class AlertViewModel : AppViewModel() {

    fun createAlert(alert: PriceAlert, onResult: (Outcome) -> Unit) = save(alert, false, true, onResult)

    fun updateAlert(alert: PriceAlert, onResult: (Outcome) -> Unit) = save(alert, true, true, onResult)

    fun registerAlert(alert: PriceAlert, onResult: (Outcome) -> Unit) = save(alert, false, false, onResult)

    fun unregisterAlert(alert: PriceAlert, onResult: (Outcome) -> Unit) {
        val id = alert.id
        val group = alert.alertType / 3
        val token = token()
        request {
            onResult(Outcome(takeDown(group, id, token), id, null))
        }
    }

    private fun save(alert: PriceAlert, replace: Boolean, onlyWhenSaved: Boolean, onResult: (Outcome) -> Unit) {
        // Read now, on the caller's thread: the alert may be a stored object.
        val id = alert.id
        val group = alert.alertType / 3
        val token = token()
        val sides = sidesOf(alert, token)
        request {
            if (replace) takeDown(group, id, token)
            var last: AlertResponse? = null
            var saved = sides.isNotEmpty()
            for (side in sides) {
                val answer = call { create(group, side) }
                if (answer == null) saved = false else last = answer
            }
            when {
                saved -> onResult(Outcome(true, id, last))
                onlyWhenSaved -> ToastUtils.show(R.string.alert_not_saved)
                else -> onResult(Outcome(false, id, null))
            }
        }
    }

    private fun sidesOf(alert: PriceAlert, token: String): List<CreateAlertRequest> {
        val sides = ArrayList<CreateAlertRequest>()
        val repeat = if (alert.isRepeating) 1 else 0
        fun side(suffix: String, value: Float) = CreateAlertRequest(
            alert.id + suffix, token, alert.coinName, alert.coinSymbol, alert.aggregationMode,
            alert.currency, alert.alertType, abs(value.toDouble()), repeat
        )
        if (alert.isAboveEnabled && alert.upperThreshold != 0f) sides.add(side(".up", alert.upperThreshold))
        // A decrease is stored as a negative number; the server gets its size.
        if (alert.isTriggered && alert.lowerThreshold != 0f) sides.add(side(".down", alert.lowerThreshold))
        return sides
    }

    private suspend fun takeDown(group: Int, id: String, token: String): Boolean {
        var gone = true
        for (suffix in arrayOf(".up", ".down")) {
            try {
                delete(group, DeleteAlertRequest(id + suffix, token))
            } catch (e: HttpException) {
                if (e.code() != 404) gone = false
            } catch (e: IOException) {
                gone = false
            }
        }
        return gone
    }

    private suspend fun <T> call(block: suspend () -> T): T? = try {
        block()
    } catch (e: HttpException) {
        null
    } catch (e: IOException) {
        null
    }

    private suspend fun create(group: Int, request: CreateAlertRequest): AlertResponse = when (group) {
        1 -> api().createVolumeAlert(request)
        2 -> api().createMarketCapAlert(request)
        else -> api().createAlert(request)
    }

    private suspend fun delete(group: Int, request: DeleteAlertRequest): EmptyResponse = when (group) {
        1 -> api().deleteVolumeAlert(request)
        2 -> api().deleteMarketCapAlert(request)
        else -> api().deleteAlert(request)
    }

    private fun api(): AlertApi = App.appRoot.getAlertsApi()

    private fun token(): String = AppPrefs.getInstance().getFirebaseToken()
}
