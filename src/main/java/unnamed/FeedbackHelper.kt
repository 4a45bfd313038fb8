/*
 * Shows a rating-and-feedback dialog and, when the user submits non-empty text, sends that text as
 * an email through EmailIntentBuilder under the caller's chooser title. showFeedbackDialog builds
 * the dialog, and its submit callback runs handleFeedbackInput, which then calls
 * sendFeedbackEmail.
 */
package unnamed

import android.content.Context

class FeedbackHelper(private val context: Context) {

    /**
     * Passed to the dialog builder's session setting each time the dialog is built.
     */
    private val sessionInterval = 4

    private fun sendFeedbackEmail(feedback: String, sendMailTitle: String) {
        val intentBuilder = EmailIntentBuilder(context)
        intentBuilder.sendEmail(
                subject = "Coin Ledger",
                text = feedback,
                recipients = arrayOf("support@coinledger.example"),
                chooserTitle = sendMailTitle
        )
    }

    fun showFeedbackDialog(
            icon: Int,
            title: String,
            negativeBtnTxt: String,
            positiveBtnTxt: String,
            chooserTitle: String
    ) {
        FeedbackDialog.Builder(context)
                .threshold(3f)
                .session(sessionInterval)
                .icon(DrawableLoader.getDrawable(icon))
                .title(title)
                .negativeButtonText(negativeBtnTxt)
                .negativeButtonTextColor(android.R.color.black)
                .positiveButtonText(positiveBtnTxt)
                .positiveButtonTextColor(android.R.color.black)
                .ratingBarColor(ThemeColors.ratingBar)
                .feedbackTextColor(android.R.color.black)
                .onFeedbackSubmitted { input -> handleFeedbackInput(input, chooserTitle) }
                .build()
                .show()
    }

    private fun handleFeedbackInput(input: String?, chooserTitle: String) {
        // Null or empty input is dropped, so a blank submission starts no email intent.
        if (!input.isNullOrEmpty()) {
            sendFeedbackEmail(input, chooserTitle)
        }
    }
}
