/*
 * Shows a pump alert push (alertType "pump_alert"): a coin whose price jumped in a short time. The
 * coin comes from the message's coinSlug, the rise from pct_change and the price from lastprice (in
 * the message's currency, else the display currency). The notification, on its own channel, opens
 * the coin's screen.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import io.realm.Realm
import kotlin.random.Random

class PumpAlertHandler {

    fun handle(message: RemoteMessage, bitmap: Bitmap?) {
        val context = App.appContext
        val data = message.data
        val slug = data["coinSlug"] ?: return
        val coinName = Realm.getDefaultInstance().use { realm ->
            realm.where(CoinInfo::class.java).equalTo("slug", slug).findFirst()?.name
        } ?: slug
        val currency = data["currency"] ?: Prefs.getCurrency()
        var text = context.getString(R.string.pump_alert_text, data["pct_change"] ?: "?")
        data["lastprice"]?.let {
            text += " " + context.getString(R.string.pump_alert_price,
                ChainUiUtils.formatCurrencyValue(ChainUiUtils.parseDoubleSafe(it), currency, false, true, false, false))
        }

        val intent = Intent(context, FlowActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("coinSlug", slug)
            .putExtra("type", 4)
        val requestCode = Random.nextInt(60000)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_stat_cta_logo)
            .setLargeIcon(bitmap)
            .setContentTitle(context.getString(R.string.pump_alert_title, coinName))
            .setContentText(text)
            .setContentIntent(PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or ChainUiUtils.getClearTopFlag()))
            .build()

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL,
            context.getString(R.string.pump_alerts_channel), NotificationManager.IMPORTANCE_HIGH))
        manager.notify(requestCode, notification)
    }

    private companion object {
        const val CHANNEL = "tcapumpalerts"
    }
}
