/*
 * Companion singletons provide the stock SelectionAdjustment strategies. none returns the raw
 * range, and character changes only collapsed ranges. word and paragraph snap both ends through
 * adjustRange, which takes a boundary function. lineAware snaps the dragged handle only when it
 * changes line or leaves a word boundary, and it depends on callers passing the previous adjusted
 * range and the handle's previous raw offset on every drag event. Both character and lineAware
 * hand collapsed ranges to adjustSelection.
 */
package unnamed

/** A strategy to adjust raw selection offsets based on [TextLayoutResult]. */
internal interface SelectionAdjustment {

    /**
     * Adjusts the [newRawSelectionRange] based on the content of [textLayoutResult].
     *
     * The input parameters can be assumed relative to [textLayoutResult].
     *
     * @param textLayoutResult The text layout.
     * @param newRawSelectionRange The raw selection offsets to adjust.
     * @param previousHandleOffset The offset of the handle being dragged before user interaction
     *   was processed and before [previousSelectionRange] was updated to
     *   [newRawSelectionRange].
     * @param isStartHandle Whether the handle being dragged is the start handle.
     * @param previousSelectionRange The current selection range on which user interaction is
     *   being applied. It may be null if not relevant for the adjustment.
     * @return The adjusted selection range.
     */
    fun adjust(
        textLayoutResult: TextLayoutResult,
        newRawSelectionRange: TextRange,
        previousHandleOffset: Int,
        isStartHandle: Boolean,
        previousSelectionRange: TextRange?,
    ): TextRange

    companion object {
        private val NO_OP = object : SelectionAdjustment {
            override fun adjust(
                textLayoutResult: TextLayoutResult,
                newRawSelectionRange: TextRange,
                previousHandleOffset: Int,
                isStartHandle: Boolean,
                previousSelectionRange: TextRange?,
            ): TextRange {
                // identity function: returns the newly selected range without any adjustment
                return newRawSelectionRange
            }
        }

        /**
         * Each accessor returns the same shared object every time, so strategies can be compared
         * by identity.
         */
        val none: SelectionAdjustment get() = NO_OP

        private val CHARACTER = object : SelectionAdjustment {
            override fun adjust(
                textLayoutResult: TextLayoutResult,
                newRawSelectionRange: TextRange,
                previousHandleOffset: Int,
                isStartHandle: Boolean,
                previousSelectionRange: TextRange?,
            ): TextRange {
                // A collapsed range goes to adjustSelection. The reverse direction defaults to
                // false when there is no previous selection. Any non-collapsed range is returned
                // unchanged.
                return if (newRawSelectionRange.collapsed) {
                    val reverseDirection = previousSelectionRange?.reversed ?: false
                    adjustSelection(
                        text = textLayoutResult.layoutInput.text.text,
                        selection = newRawSelectionRange.start,
                        lastOffset = textLayoutResult.layoutInput.text.lastIndex,
                        isStartHandle = isStartHandle,
                        reverseDirection = reverseDirection,
                    )
                } else {
                    return newRawSelectionRange
                }
            }
        }

        val character: SelectionAdjustment get() = CHARACTER

        private val WORD = object : SelectionAdjustment {
            override fun adjust(
                textLayoutResult: TextLayoutResult,
                newRawSelectionRange: TextRange,
                previousHandleOffset: Int,
                isStartHandle: Boolean,
                previousSelectionRange: TextRange?,
            ): TextRange {
                // Word boundaries come from the layout result.
                return adjustRange(textLayoutResult, newRawSelectionRange, textLayoutResult::getWordBoundary)
            }
        }

        val word: SelectionAdjustment get() = WORD

        private val PARAGRAPH = object : SelectionAdjustment {
            override fun adjust(
                textLayoutResult: TextLayoutResult,
                newRawSelectionRange: TextRange,
                previousHandleOffset: Int,
                isStartHandle: Boolean,
                previousSelectionRange: TextRange?,
            ): TextRange {
                val text = textLayoutResult.layoutInput.text
                // Paragraph boundaries come from the text itself rather than from the layout.
                return adjustRange(textLayoutResult, newRawSelectionRange, text::getParagraphBoundary)
            }
        }

        val paragraph: SelectionAdjustment get() = PARAGRAPH

        private val LINE_AWARE = object : SelectionAdjustment {

            // True when the offset sits exactly on either edge of the word that contains it. For
            // example, if the word boundary is 4..7, offset 4 counts and offset 5 does not.
            private fun isBoundary(textLayoutResult: TextLayoutResult, offset: Int): Boolean {
                val boundary = textLayoutResult.getWordBoundary(offset)
                val start = boundary.start
                val end = boundary.end
                return offset == start || offset == end
            }

            // A previousRawOffset of -1 always counts as moved away, and an unchanged offset never
            // does. Otherwise the result is true when the handle moved outward, growing the
            // selection. For example, a non-reversed start handle moving from 10 to 8 gives true
            // xor false == (8 < 10), which is true.
            private fun isMovedAway(
                newRawOffset: Int,
                previousRawOffset: Int,
                isStart: Boolean,
                previousReversed: Boolean,
            ): Boolean {
                return (previousRawOffset == -1) ||
                        (newRawOffset != previousRawOffset &&
                                ((isStart xor previousReversed) ==
                                        (newRawOffset < previousRawOffset)))
            }

            // Clips the word around newRawOffset to currentLine: an edge on another line is
            // replaced by that line's start or end. If either edge equals the other handle's
            // offset, it returns the opposite edge so the selection does not collapse. Otherwise
            // it picks the edge on the side of the midpoint. For example, with word 10..16 the
            // midpoint is 13, and at offset 13 a non-reversed start handle gets 10 while an end
            // handle gets 16, so a tie widens the selection.
            private fun nearestBoundary(
                textLayoutResult: TextLayoutResult,
                newRawOffset: Int,
                currentLine: Int,
                otherBoundaryOffset: Int,
                isStart: Boolean,
                isReversed: Boolean
            ): Int {
                val wordBoundary = textLayoutResult.getWordBoundary(newRawOffset)
                val wordStart = if (
                    textLayoutResult.getLineForOffset(wordBoundary.start) ==
                    currentLine
                ) {
                    wordBoundary.start
                } else {
                    textLayoutResult.getLineStart(currentLine)
                }
                val wordEnd = if (
                    textLayoutResult.getLineForOffset(wordBoundary.end) ==
                    currentLine
                ) {
                    wordBoundary.end
                } else {
                    textLayoutResult.getLineEnd(currentLine)
                }
                return when {
                    wordStart == otherBoundaryOffset -> wordEnd
                    wordEnd == otherBoundaryOffset -> wordStart
                    (if (isStart xor isReversed) {
                        newRawOffset > (wordStart + wordEnd) / 2
                    } else {
                        newRawOffset >= (wordStart + wordEnd) / 2
                    }) -> wordEnd
                    else -> wordStart
                }
            }

            private fun adjustOffset(
                textLayoutResult: TextLayoutResult,
                newRawOffset: Int,
                previousRawOffset: Int,
                previousAdjustedOffset: Int,
                otherBoundaryOffset: Int,
                isStart: Boolean,
                isReversed: Boolean
            ): Int {
                // An event with the same raw offset as before reuses the previous adjusted offset,
                // so the handle does not jitter.
                return if (newRawOffset == previousRawOffset) {
                    previousAdjustedOffset
                } else {
                    val currentLine = textLayoutResult.getLineForOffset(newRawOffset)
                    val previousLine = textLayoutResult
                        .getLineForOffset(previousAdjustedOffset)
                    when {
                        // Crossing onto another line always snaps to a word edge on the new line.
                        currentLine != previousLine -> {
                            nearestBoundary(
                                textLayoutResult,
                                newRawOffset,
                                currentLine,
                                otherBoundaryOffset,
                                isStart,
                                isReversed
                            )
                        }

                        // Moving inward, which shrinks the selection, follows the raw offset
                        // character by character.
                        !isMovedAway(
                            newRawOffset,
                            previousRawOffset,
                            isStart,
                            isReversed
                        ) -> newRawOffset

                        // Once the previous adjusted offset is off a word boundary, moving outward
                        // on the same line stays character-precise instead of snapping again.
                        !isBoundary(textLayoutResult, previousAdjustedOffset) -> newRawOffset

                        else -> {
                            // Moving outward from a word boundary on the same line snaps to the
                            // nearest word edge.
                            nearestBoundary(
                                textLayoutResult,
                                newRawOffset,
                                currentLine,
                                otherBoundaryOffset,
                                isStart,
                                isReversed
                            )
                        }
                    }
                }
            }

            override fun adjust(
                textLayoutResult: TextLayoutResult,
                newRawSelectionRange: TextRange,
                previousHandleOffset: Int,
                isStartHandle: Boolean,
                previousSelectionRange: TextRange?,
            ): TextRange {
                if (previousSelectionRange == null) {
                    // Without a previous selection, fall back to word adjustment.
                    return word.adjust(
                        textLayoutResult,
                        newRawSelectionRange,
                        previousHandleOffset,
                        isStartHandle,
                        previousSelectionRange
                    )
                }
                val text = textLayoutResult.layoutInput.text
                // The reverse direction is taken from the previous adjusted range, not from the
                // new raw range.
                return if (newRawSelectionRange.collapsed) {
                    adjustSelection(
                        text = text.text,
                        selection = newRawSelectionRange.start,
                        lastOffset = text.lastIndex,
                        isStartHandle = isStartHandle,
                        reverseDirection = previousSelectionRange.reversed,
                    )
                } else {
                    val newStart: Int
                    val newEnd: Int
                    // Only the dragged handle is adjusted. The other end keeps its raw offset and
                    // serves as otherBoundaryOffset.
                    if (isStartHandle) {
                        // previousHandleOffset is the raw position from the last event, while
                        // previousSelectionRange.start is the adjusted one. adjustOffset needs
                        // both to tell movement from snapping.
                        newStart = adjustOffset(
                            textLayoutResult = textLayoutResult,
                            newRawOffset = newRawSelectionRange.start,
                            previousRawOffset = previousHandleOffset,
                            previousAdjustedOffset = previousSelectionRange.start,
                            otherBoundaryOffset = newRawSelectionRange.end,
                            isStart = true,
                            isReversed = newRawSelectionRange.reversed,
                        )
                        newEnd = newRawSelectionRange.end
                    } else {
                        newStart = newRawSelectionRange.start
                        newEnd = adjustOffset(
                            textLayoutResult = textLayoutResult,
                            newRawOffset = newRawSelectionRange.end,
                            previousRawOffset = previousHandleOffset,
                            previousAdjustedOffset = previousSelectionRange.end,
                            otherBoundaryOffset = newRawSelectionRange.start,
                            isStart = false,
                            isReversed = newRawSelectionRange.reversed,
                        )
                    }
                    TextRangeFactory.packed(newStart, newEnd)
                }
            }
        }

        val lineAware: SelectionAdjustment get() = LINE_AWARE

        /**
         * Empty text returns TextRange.Zero before any boundary lookup. Both ends are clamped to
         * 0..lastIndex, so an end equal to the text length looks up the last character. A forward
         * range widens to the start word's start and the end word's end. A reversed range takes
         * the start word's end and the end word's start, which keeps it reversed. For example, in
         * "hello world" with words 0..5 and 6..11, raw 2..8 becomes 0..11 and raw 8..2 becomes
         * 11..0.
         */
        private fun adjustRange(
            textLayoutResult: TextLayoutResult,
            newRawSelection: TextRange,
            boundaryFun: (offset: Int) -> TextRange
        ): TextRange {
            val text = textLayoutResult.layoutInput.text

            if (text.isEmpty()) return TextRange.Zero

            val lastOffset = text.lastIndex

            val startWordBoundary = boundaryFun(
                newRawSelection.start.coerceIn(0, lastOffset),
            )
            val endWordBoundary = boundaryFun(
                newRawSelection.end.coerceIn(0, lastOffset),
            )

            return TextRangeFactory.packed(
                start = if (newRawSelection.reversed) {
                    startWordBoundary.end
                } else {
                    startWordBoundary.start
                },
                end = if (newRawSelection.reversed) {
                    endWordBoundary.start
                } else {
                    endWordBoundary.end
                }
            )
        }
    }
}
