/*
 * Shows HTML in an Android TextView inside Compose. The factory sets the sp size, the colour and
 * horizontal centring once, while the update block reapplies size and colour, parses the html again, makes links tappable and
 * colours them from linkColorId.
 */
package unnamed

import android.content.res.ColorStateList
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.oblabex.cryptocyrrency.R

@Composable
fun HtmlText(
    modifier: Modifier = Modifier,
    html: String,
    textColor: Color,
    linkColorId: Int = R.color.link_color,
    textSize: Float = 15f
) {
    AndroidView(factory = { context ->
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            setTextColor(textColor.toArgb())
            setGravity(android.view.Gravity.CENTER_HORIZONTAL)
        }
    }, modifier = modifier, update = {
        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        it.setTextColor(textColor.toArgb())
        it.setText(HtmlCompat.fromHtml(html.replace("\n","<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT))
        it.setMovementMethod(LinkMovementMethod.getInstance())
        val csl = ColorStateList.valueOf(ContextCompat.getColor(it.context, linkColorId))
        it.setLinkTextColor(csl)
    })
}
