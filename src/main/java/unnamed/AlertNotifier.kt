/*
 * Reads price alerts aloud with the system's text-to-speech engine, for alerts with "read alerts
 * aloud" on (and the options sheet's test row). The engine starts on first use; text given before
 * it is ready waits and is spoken once it is, after the caller's delay. refresh lets the engine go,
 * so the next alert starts a fresh one with the current language settings.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.oblabex.cryptocyrrency.R

object AlertNotifier {

    private val handler = Handler(Looper.getMainLooper())
    private val waiting = ArrayList<String>()
    private var engine: TextToSpeech? = null
    private var ready = false

    /**
     * alertType is the alert's type code (0-8), whose metric (price, volume, market cap) is said;
     * target is the threshold that was crossed and current the value now. An "AVG" exchange (the
     * average of all exchanges) is not said.
     */
    @JvmStatic
    fun showPriceAlert(
        context: Context, alertType: Int, coinName: String, target: String, current: String,
        exchange: String, isUp: Boolean, delayMs: Int
    ) {
        val metric = context.getString(
            when (alertType / 3) {
                1 -> R.string.volume
                2 -> R.string.market_cap
                else -> R.string.speech_price
            }
        )
        val direction = context.getString(if (isUp) R.string.speech_up else R.string.speech_down)
        var text = context.getString(R.string.speech_alert, coinName, metric, direction, target, current)
        if (exchange.isNotEmpty() && exchange != "AVG") {
            text += " " + context.getString(R.string.speech_on_exchange, exchange)
        }
        val appContext = context.applicationContext
        handler.postDelayed({ speak(appContext, text) }, delayMs.toLong())
    }

    private fun speak(context: Context, text: String) {
        val current = engine
        if (current != null && ready) {
            current.speak(text, TextToSpeech.QUEUE_ADD, null, "alert" + System.nanoTime())
            return
        }
        waiting.add(text)
        if (current == null) {
            engine = TextToSpeech(context) { status -> handler.post { onEngineReady(status) } }
        }
    }

    private fun onEngineReady(status: Int) {
        val current = engine ?: return
        ready = status == TextToSpeech.SUCCESS
        if (!ready) {
            // No engine on this device: what waited is dropped, and the next alert tries again.
            waiting.clear()
            current.shutdown()
            engine = null
            return
        }
        for (text in waiting) {
            current.speak(text, TextToSpeech.QUEUE_ADD, null, "alert" + System.nanoTime())
        }
        waiting.clear()
    }

    @JvmStatic
    fun refresh() {
        engine?.shutdown()
        engine = null
        ready = false
        waiting.clear()
    }
}
