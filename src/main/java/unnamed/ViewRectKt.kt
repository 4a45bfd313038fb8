package unnamed

import android.graphics.Rect
import androidx.compose.ui.geometry.Rect as GeometryRect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalView

/**
 * Converts a Compose rect into an android rect, truncating each edge to an int.
 */
private fun GeometryRect.toAndroidRect(): Rect =
  Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

/**
 * Builds a parent that brings a child into view by translating the child's bounds into root
 * coordinates and asking the hosting view to show them via `View.requestRectangleOnScreen`.
 */
internal fun CompositionLocalConsumerModifierNode.createBringIntoViewSpec(): za0 = object : za0 {
  // Child bounds are local. Shifting them by the child's root position gives root coordinates,
  // e.g. bounds at (5, 5) inside a child at (100, 200) become (105, 205). Null bounds request
  // nothing.
  override suspend fun X(
    childCoordinates: LayoutCoordinates,
    boundsProvider: () -> GeometryRect?,
  ) {
    // The hosting view is read at call time from the composition local.
    val view = currentValueOf(LocalView)
    val offset = childCoordinates.positionInRoot()
    // Passing false lets the view scroll to the rectangle without forcing an immediate jump.
    boundsProvider()?.translate(offset)?.let { rectWithOffset -> view.requestRectangleOnScreen(rectWithOffset.toAndroidRect(), false) }
  }
}
