/*
 * Keeps the enable flag holder, built from `MinimumTouchTargetEnabledDefault` by `m11.d`, and a 48
 * by 48 target size packed into one `Long` by `h12.b`. The `minimumInteractiveComponentSize`
 * extension attaches `MinimumInteractiveComponentSizeModifier` through `composed`, which reads
 * both values.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo

object MinimumInteractiveComponentSize {
     private val minimumTouchTargetEnabledState: ys6<Boolean> = m11.d(MinimumTouchTargetEnabledDefault)

     /**
      * Refers to the same holder as `minimumTouchTargetEnabledState`.
      */
     private val minimumTouchTargetEnabled = minimumTouchTargetEnabledState

     /**
      * Both dimensions are 48, packed into a single `Long`.
      */
     private val minimumTouchTargetSize: Long = h12.b(f12.g(48f), f12.g(48f))

     fun getMinimumTouchTargetEnabledState(): ys6<Boolean> = minimumTouchTargetEnabledState

     fun getMinimumTouchTargetSize(): Long = minimumTouchTargetSize
}

/**
 * A modifier for optionally enforcing a minimum interactive component size
 */
fun Modifier.minimumInteractiveComponentSize(): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "minimumInteractiveComponentSize"
        // This property appears only in the inspector information, not in layout.
        properties["README"] =
            "Reserves at least 48.dp in size to disambiguate touch interactions " +
                "if the element would measure smaller"
    },
    factory = MinimumInteractiveComponentSizeModifier
)
