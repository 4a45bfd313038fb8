/*
 * Converts color strings to a Compose Color or an ARGB Int through
 * android.graphics.Color.parseColor, which throws IllegalArgumentException on input it cannot
 * parse.
 */
package unnamed

import android.graphics.Color

/*Gets a color from "HEX".*/
fun String.toColorLong(): androidx.compose.ui.graphics.Color {
    return androidx.compose.ui.graphics.Color(Color.parseColor(this))
}

fun String.toColorInt(): Int {
    return (Color.parseColor(this))
}
