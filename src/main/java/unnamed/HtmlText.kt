/*
 * Shows HTML in an Android TextView inside Compose. The factory sets the sp size, the colour and
 * horizontal centring once, while the update block parses the html again, makes links tappable and
 * colours them from linkColorId.
 */
package unnamed

import android.content.res.ColorStateList
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun HtmlText(
    modifier: Modifier = Modifier,
    html: String,
    textColor: Long,
    linkColorId: Int = R.color.link_color,
    textSize: Float = 15f
) {
    lh.a(factory = { context ->
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            setTextColor(kt0.h(textColor))
            setGravity(android.view.Gravity.CENTER_HORIZONTAL)
        }
    }, modifier = modifier, update = {
        // 63 = compact HTML mode
        it.setText(mt3.a(html.replace("\n","<br>"), 63))
        it.setMovementMethod(LinkMovementMethod.getInstance())
        val csl = ColorStateList.valueOf(u61.c(q71.a.a(), linkColorId))
        it.setLinkTextColor(csl)
    })
}
