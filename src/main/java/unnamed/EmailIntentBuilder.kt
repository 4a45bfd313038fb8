/*
 * Opens the user's e-mail app on a new message: the recipients, subject and text given, through a
 * chooser with the given title (only e-mail apps answer a "mailto:" intent).
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

class EmailIntentBuilder(private val context: Context) {
    fun sendEmail(subject: String, text: String, recipients: Array<String>, chooserTitle: String) {
        val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, recipients)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(email, chooserTitle)
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
