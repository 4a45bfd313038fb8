/*
 * Asks the user to rate the app, at most once every `session` starts and never again after
 * "never ask" or a rating. A rating at or above the threshold opens the app's store page; a lower
 * one asks what could be better and hands the text to onFeedbackSubmitted. The negative button
 * stops the asking for good, the positive one ("later") only closes the dialog.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.oblabex.cryptocyrrency.R

class FeedbackDialog private constructor(private val builder: Builder) {

    fun show() {
        val context = builder.context
        // The counter grows on every call, even when the dialog stays hidden, and is saved before
        // the checks. With session 3, calls 3, 6 and 9 show it because starts % 3 == 0, while
        // calls 1, 2 and 4 return here. Once NEVER_KEY is set, counting goes on but nothing shows.
        val starts = Prefs.getInt(STARTS_KEY, 0) + 1
        Prefs.putInt(STARTS_KEY, starts)
        if (Prefs.getBoolean(NEVER_KEY, false) || starts % builder.session != 0) return

        val rating = RatingBar(context).apply {
            numStars = 5
            // Whole-star steps keep a rating at a count from 1 to 5 for the comparison with
            // threshold.
            stepSize = 1f
            progressTintList = ContextCompat.getColorStateList(context, builder.ratingBarColor)
        }
        val layout = LinearLayout(context).apply {
            gravity = android.view.Gravity.CENTER
            addView(rating, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        // The positive button has no listener, so a tap only dismisses the dialog. The next
        // showing comes after another session calls.
        val dialog = AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setIcon(builder.icon)
            .setTitle(builder.title)
            .setView(layout)
            .setNegativeButton(builder.negativeText) { _, _ -> Prefs.putBoolean(NEVER_KEY, true) }
            .setPositiveButton(builder.positiveText, null)
            .create()
        // The listener is set after create, because it has to dismiss the very dialog built above.
        rating.setOnRatingBarChangeListener { _, stars, fromUser ->
            if (!fromUser) return@setOnRatingBarChangeListener
            Prefs.putBoolean(NEVER_KEY, true)
            dialog.dismiss()
            // With the default threshold of 3, three stars open the store page and two open the
            // feedback form. NEVER_KEY is stored before either step, so one rating ends the
            // asking.
            if (stars >= builder.threshold) openStorePage(context) else askFeedback(context)
        }
        dialog.show()
        // AlertDialog creates its buttons only during show, so they are coloured afterwards. The
        // ?. skips a button that is absent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ContextCompat.getColor(context, builder.negativeTextColor))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(context, builder.positiveTextColor))
    }

    private fun openStorePage(context: Context) =
        LinkOpener.open(context, Uri.parse("market://details?id=" + context.packageName))

    private fun askFeedback(context: Context) {
        val input = EditText(context).apply {
            setHint(R.string.feedback_hint)
            setTextColor(ContextCompat.getColor(context, builder.feedbackTextColor))
        }
        AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(builder.title)
            .setView(input)
            .setPositiveButton(R.string.submit) { _, _ -> builder.onSubmit(input.text?.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    class Builder(val context: Context) {
        var threshold = 3f; private set
        var session = 1; private set
        var icon: Drawable? = null; private set
        var title = ""; private set
        var negativeText = ""; private set
        var positiveText = ""; private set
        /**
         * These colour fields hold resource ids, which show and askFeedback resolve through
         * ContextCompat.
         */
        var negativeTextColor = android.R.color.black; private set
        var positiveTextColor = android.R.color.black; private set
        var ratingBarColor = R.color.rating_bar; private set
        var feedbackTextColor = android.R.color.black; private set
        var onSubmit: (String?) -> Unit = {}; private set

        fun threshold(value: Float) = apply { threshold = value }
        /**
         * A value below 1 becomes 1, which keeps the modulo in show from dividing by zero. A
         * session of 1 asks on every call.
         */
        fun session(value: Int) = apply { session = value.coerceAtLeast(1) }
        fun icon(value: Drawable?) = apply { icon = value }
        fun title(value: String) = apply { title = value }
        fun negativeButtonText(value: String) = apply { negativeText = value }
        fun negativeButtonTextColor(value: Int) = apply { negativeTextColor = value }
        fun positiveButtonText(value: String) = apply { positiveText = value }
        fun positiveButtonTextColor(value: Int) = apply { positiveTextColor = value }
        fun ratingBarColor(value: Int) = apply { ratingBarColor = value }
        fun feedbackTextColor(value: Int) = apply { feedbackTextColor = value }
        fun onFeedbackSubmitted(block: (String?) -> Unit) = apply { onSubmit = block }
        fun build() = FeedbackDialog(this)
    }

    private companion object {
        /**
         * These preference keys hold the call counter and the stop flag across app runs.
         */
        const val STARTS_KEY = "feedbackDialogStarts"
        const val NEVER_KEY = "feedbackDialogNeverAsk"
    }
}
