/*
 * Reads the QR code of a wallet address or of an exchange's API keys for the connect dialogs.
 * The camera scanner needs a device, so this stands in for it with manual entry: the user types or
 * pastes what the code holds. A JSON object gives its fields (e.g. "apiKey", "secret"); any other
 * text is taken as a wallet address ("walletAddress"). Cancel reports null.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonParser
import com.oblabex.cryptocyrrency.R

class QrScannerFragment : DialogFragment() {

    fun interface OnScanListener {
        fun onScan(result: Map<String, String>?)
    }

    private var listener: OnScanListener? = null
    private var exchange: String? = null

    fun setOnScanListener(listener: OnScanListener) {
        this.listener = listener
    }

    /** The exchange whose keys are scanned, named in the entry hint. */
    fun setExchange(exchange: String) {
        this.exchange = exchange
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext())
        input.hint = exchange?.let { getString(R.string.scan_code_hint_exchange, it) } ?: getString(R.string.scan_code_hint)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.scan_code)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ -> listener?.onScan(parse(input.text.toString().trim())) }
            .setNegativeButton(R.string.cancel) { _, _ -> listener?.onScan(null) }
            .create()
    }

    private fun parse(text: String): Map<String, String> {
        val result = HashMap<String, String>()
        val json = runCatching { JsonParser.parseString(text) }.getOrNull()
        if (json != null && json.isJsonObject) {
            for ((key, value) in json.asJsonObject.entrySet()) {
                if (value.isJsonPrimitive) result[key] = value.asString
            }
        } else {
            result["walletAddress"] = text
        }
        return result
    }
}
