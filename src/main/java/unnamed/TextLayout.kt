/*
 * Provides round-up float conversion and a helper that builds a new TextLayoutSpec only when some
 * layout input differs from the current one.
 */
package unnamed

import kotlin.math.ceil

/**
 * Rounds up before converting: 2.1f becomes 3.0 and -2.1f becomes -2.0, which toIntValue then
 * turns into an Int.
 */
fun Float.ceilToInt(): Int = ceil(this).toIntValue()

/**
 * Returns [current] if its up to date with the provided arguments, otherwise returns a new
 * [TextLayoutSpec]
 */
fun updateTextLayout(
    current: TextLayoutSpec,
    text: AnnotatedString,
    style: TextStyle,
    density: Density,
    fontFamilyResolver: FontFamily.Resolver,
    softWrap: Boolean = true,
    overflow: Int = TextOverflow.Default,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    placeholders: List<AnnotatedString.Range<Placeholder>>
): TextLayoutSpec {
    // Most inputs use structural equality, overflow goes through TextOverflow.areEqual, and
    // fontFamilyResolver is compared by identity. So a distinct but equal resolver still produces
    // a new spec.
    return if (
        current.text != text ||
        current.style != style ||
        current.softWrap != softWrap ||
        !TextOverflow.areEqual(
                current.overflow,
                overflow
            ) ||
        current.maxLines != maxLines ||
        current.minLines != minLines ||
        current.density != density ||
        current.placeholders != placeholders ||
        current.fontFamilyResolver !== fontFamilyResolver
    ) {
        TextLayoutSpec(
            text = text,
            style = style,
            maxLines = maxLines,
            minLines = minLines,
            softWrap = softWrap,
            overflow = overflow,
            density = density,
            fontFamilyResolver = fontFamilyResolver,
            placeholders = placeholders
        )
    } else {
        // When nothing differs, the caller gets back the very same instance and no spec is
        // allocated.
        current
    }
}
