/*
 * Declares linking to an anchor with a margin and a gone margin, both defaulting to zero.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

interface ConstraintLink {
    fun linkTo(anchor: f41.c?, margin: Dp = 0.dp, goneMargin: Dp = 0.dp)
}
