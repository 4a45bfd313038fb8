/*
 * Opens a link in the app that handles it (a browser for web pages), and copies text to the
 * clipboard. A link that is missing opens nothing.
 */
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri

object LinkOpener {
    @JvmStatic
    fun open(context: Context, uri: Uri?) {
        if (uri == null) return
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun copy(text: String) {
        val clipboard = AppContext.get().getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
