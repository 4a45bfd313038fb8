/*
 * Lays out a composite text field from child slots tagged by layoutId: "Leading", "Trailing",
 * "Label", "TextField", "Hint" and "border". measure sizes the icons first, then fits the label
 * and text field into the space they leave. It then computes the overall size with layoutWidth and
 * layoutHeight, measures the border at exactly that size, and hands every placeable to placeAll.
 * animationProgress sets how much horizontal room the label gets, and onLabelMeasured reports the
 * label's size on each pass. Intrinsic queries reuse the same combiners with ZeroConstraints,
 * measuring each slot through a supplied function instead of real measurement.
 */
package unnamed

import kotlin.math.max

/**
 * The constructor values are read on every measure pass; singleLine only reaches placeAll, while
 * animationProgress also sizes the label's allowance.
 */
internal class TextFieldMeasurePolicy(
    private val onLabelMeasured: (IntSize) -> Unit,
    private val singleLine: Boolean,
    private val animationProgress: Float,
    private val paddingValues: PaddingValues,
) : MeasurePolicy {
    /**
     * Queries each slot with intrinsicMeasurer at the same width and counts any absent Label,
     * Trailing, Leading or Hint slot as 0. It feeds the five results to layoutHeight with
     * ZeroConstraints; if no "TextField" slot exists, first throws NoSuchElementException.
     */
    private fun IntrinsicMeasureScope.intrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
        intrinsicMeasurer: (IntrinsicMeasurable, Int) -> Int,
    ) = measurables.first { it.layoutId == "TextField" }.let {
        val textFieldWidth = intrinsicMeasurer(it, width)
        val labelWidth = measurables.firstOrNull { measurable ->
            measurable.layoutId == "Label"
        }?.let { measurable -> intrinsicMeasurer(measurable, width) } ?: 0
        val trailingWidth = measurables.firstOrNull { measurable ->
            measurable.layoutId == "Trailing"
        }?.let { measurable -> intrinsicMeasurer(measurable, width) } ?: 0
        val leadingWidth = measurables.firstOrNull { measurable ->
            measurable.layoutId == "Leading"
        }?.let { measurable -> intrinsicMeasurer(measurable, width) } ?: 0
        val placeholderWidth = measurables.firstOrNull { measurable ->
            measurable.layoutId == "Hint"
        }?.let { measurable -> intrinsicMeasurer(measurable, width) } ?: 0
        layoutHeight(
            leadingHeight = leadingWidth,
            trailingHeight = trailingWidth,
            textFieldHeight = textFieldWidth,
            labelHeight = labelWidth,
            placeholderHeight = placeholderWidth,
            animationProgress = animationProgress,
            constraints = ZeroConstraints,
            density = density,
            paddingValues = paddingValues
        )
    }

    /**
     * Works like intrinsicWidth: present slots are queried at the given height, absent optional
     * slots count as 0, and the results go to layoutWidth with ZeroConstraints.
     */
    private fun IntrinsicMeasureScope.intrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
        intrinsicMeasurer: (IntrinsicMeasurable, Int) -> Int,
    ) = measurables.first { it.layoutId == "TextField" }.let {
        val textFieldHeight = intrinsicMeasurer(it, height)
        val labelHeight = measurables.firstOrNull { measurable -> measurable.layoutId == "Label" }
            ?.let { measurable -> intrinsicMeasurer(measurable, height) }
            ?: 0
        val trailingHeight = measurables.firstOrNull { measurable -> measurable.layoutId == "Trailing" }
            ?.let { measurable -> intrinsicMeasurer(measurable, height) }
            ?: 0
        val leadingHeight = measurables.firstOrNull { measurable -> measurable.layoutId == "Leading" }
            ?.let { measurable -> intrinsicMeasurer(measurable, height) }
            ?: 0
        val placeholderHeight = measurables.firstOrNull { measurable -> measurable.layoutId == "Hint" }
            ?.let { measurable -> intrinsicMeasurer(measurable, height) }
            ?: 0
        layoutWidth(
            leadingWidth = leadingHeight,
            trailingWidth = trailingHeight,
            textFieldWidth = textFieldHeight,
            labelWidth = labelHeight,
            placeholderWidth = placeholderHeight,
            animationProgress = animationProgress,
            constraints = ZeroConstraints,
            density = density,
            paddingValues = paddingValues
        )
    }

    /**
     * Delegates to intrinsicHeight, querying every slot through S at the height it is given.
     */
    override fun IntrinsicMeasureScope.a(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ) = intrinsicHeight(measurables, height) { measurable, h ->
        measurable.S(h)
    }

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // topPadding is kept free above the label and the text field, so it is subtracted from
        // both vertical budgets below.
        val topPadding = paddingValues.a().roundToPx()
        // Icons may shrink to nothing, so both minimums are cleared while the incoming maximums
        // stay.
        val iconConstraints = constraints.copy(
            minWidth = 0,
            minHeight = 0
        )
        val leadingPlaceable = measurables.firstOrNull { it.layoutId == "Leading" }?.measure(
            iconConstraints
        )
        // Trailing gets only the width left after leading; for example, a max width of 300 with a
        // 48 px leading icon leaves 252.
        val trailingConstraints = iconConstraints.offset(
            horizontal = -widthOf(leadingPlaceable),
            vertical = 0
        )
        val trailingPlaceable = measurables.firstOrNull { it.layoutId == "Trailing" }?.measure(
            trailingConstraints
        )
        val horizontalIconsWidth = widthOf(leadingPlaceable) + widthOf(trailingPlaceable)
        val paddingWidth =
            paddingValues.b(layoutDirection).roundToPx() +
                    paddingValues.c(layoutDirection).roundToPx()

        // The label allowance interpolates with animationProgress. With icons of 96 and padding of
        // 32, the offset is -128 at 0 and -32 at 1, so the label may grow into the icon space as
        // progress rises.
        val labelOffset = lerp(-horizontalIconsWidth - paddingWidth, -paddingWidth, animationProgress)
        val labelConstraints = iconConstraints.offset(
            horizontal = labelOffset,
            vertical = -topPadding
        )
        val labelPlaceable = measurables.firstOrNull { it.layoutId == "Label" }?.measure(
            labelConstraints
        )
        // Fires only when a label slot exists, on every measure pass, and before the final layout
        // size is known.
        if (labelPlaceable != null) {
            onLabelMeasured(
                IntSize(
                    labelPlaceable.width,
                    labelPlaceable.height
                )
            )
        }
        val labelHalfHeight = heightOf(labelPlaceable) / 2
        val bottomPadding = paddingValues.d().roundToPx()
        // The vertical budget loses topPadding plus the larger of half the label height and
        // bottomPadding. A 20 px label (half 10) with bottomPadding 16 removes topPadding + 16.
        // minHeight is cleared so the field can be shorter than the container.
        val textFieldConstraints = constraints.offset(
            horizontal = -horizontalIconsWidth,
            vertical = -topPadding - max(labelHalfHeight, bottomPadding)
        ).copy(
            minHeight = 0
        )
        val textFieldPlaceable = measurables
            .first { it.layoutId == "TextField" }
            .measure(textFieldConstraints)

        // The placeholder shares the text field's bounds but may be narrower than its minimum
        // width.
        val placeholderConstraints = textFieldConstraints.copy(
            minWidth = 0
        )
        val placeholderPlaceable = measurables.firstOrNull { it.layoutId == "Hint" }?.measure(
            placeholderConstraints
        )

        val layoutWidth = layoutWidth(
            leadingWidth = widthOf(leadingPlaceable),
            trailingWidth = widthOf(trailingPlaceable),
            textFieldWidth = textFieldPlaceable.width,
            labelWidth = widthOf(labelPlaceable),
            placeholderWidth = widthOf(placeholderPlaceable),
            animationProgress = animationProgress,
            constraints = constraints,
            density = density,
            paddingValues = paddingValues
        )
        val layoutHeight = layoutHeight(
            leadingHeight = heightOf(leadingPlaceable),
            trailingHeight = heightOf(trailingPlaceable),
            textFieldHeight = textFieldPlaceable.height,
            labelHeight = heightOf(labelPlaceable),
            placeholderHeight = heightOf(placeholderPlaceable),
            animationProgress = animationProgress,
            constraints = constraints,
            density = density,
            paddingValues = paddingValues
        )
        // The border is measured last, at exactly the computed size; an Int.MAX_VALUE dimension
        // only caps it and drops its minimum to 0. The "border" slot is required, because first
        // throws without it.
        val borderPlaceable = measurables.first { it.layoutId == "border" }.measure(
            Constraints(
                minWidth = if (layoutWidth != Int.MAX_VALUE) layoutWidth else 0,
                maxWidth = layoutWidth,
                minHeight = if (layoutHeight != Int.MAX_VALUE) layoutHeight else 0,
                maxHeight = layoutHeight
            )
        )

        // All positioning is left to placeAll, which receives the final size and every placeable,
        // nullable ones included.
        return layout(layoutWidth, layoutHeight) {
            placeAll(
                layoutHeight,
                layoutWidth,
                leadingPlaceable,
                trailingPlaceable,
                textFieldPlaceable,
                labelPlaceable,
                placeholderPlaceable,
                borderPlaceable,
                animationProgress,
                singleLine,
                this@measure.density,
                this@measure.layoutDirection,
                paddingValues
            )
        }
    }

    /**
     * Delegates to intrinsicHeight, querying every slot through Q at the given height.
     */
    override fun IntrinsicMeasureScope.e(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ) = intrinsicHeight(measurables, height) { measurable, h ->
        measurable.Q(h)
    }

    /**
     * Delegates to intrinsicWidth, querying every slot through m at the given width.
     */
    override fun IntrinsicMeasureScope.g(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ) = intrinsicWidth(measurables, width) { measurable, w ->
        measurable.m(w)
    }


    /**
     * Delegates to intrinsicWidth, querying every slot through H at the given width.
     */
    override fun IntrinsicMeasureScope.i(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ) = intrinsicWidth(measurables, width) { measurable, w ->
        measurable.H(w)
    }
}
