/*
 * Lazily yields the pieces of a character sequence between separator matches, with subclasses
 * locating each separator through separatorStart and separatorEnd. offset holds where the next
 * search starts and becomes -1 once the input is used up; limit counts how many pieces may still
 * be produced.
 */
package unnamed;

abstract class SplitterIterator extends AbstractIterator {
    int offset = 0;
    int limit;
    final CharSequence toSplit;
    final Splitter splitter;

    protected SplitterIterator(SplitterConfig splitterConfig, CharSequence charSequence) {
        this.splitter = SplitterConfig.getSplitter(splitterConfig);
        this.limit = Integer.MAX_VALUE;
        this.toSplit = charSequence;
    }

    abstract int separatorStart(int start);

    abstract int separatorEnd(int separatorPosition);

    @Override
    protected final Object computeNext() {
        int countingStart = this.offset;
        while (true) {
            int start = this.offset;
            if (start == -1) {
                break;
            }
            // separatorStart returns -1 when no separator is left, so the final piece runs to the
            // end of the input.
            int end = separatorStart(start);
            int nextOffset;
            if (end == -1) {
                end = this.toSplit.length();
                this.offset = -1;
                nextOffset = -1;
            } else {
                nextOffset = separatorEnd(end);
                this.offset = nextOffset;
            }

            if (nextOffset == countingStart) {
                // Empty separator match: step past it and search again
                nextOffset++;
                this.offset = nextOffset;
                // countingStart is not moved, so if a zero-width match sits at 0 and the next at
                // 1, the piece returned covers characters 0 to 1.
                if (nextOffset > this.toSplit.length()) {
                    this.offset = -1;
                }
                continue;
            }

            if (countingStart < end) {
                this.toSplit.charAt(countingStart);
            }
            if (countingStart < end) {
                this.toSplit.charAt(end - 1);
            }

            int remaining = this.limit;
            if (remaining == 1) {
                // Last allowed piece takes the rest of the input
                end = this.toSplit.length();
                this.offset = -1;
                if (end > countingStart) {
                    this.toSplit.charAt(end - 1);
                }
            } else {
                this.limit = remaining - 1;
            }

            return this.toSplit.subSequence(countingStart, end).toString();
        }

        // The loop exits only when offset is -1, after all input has been returned.
        endOfData();
        return null;
    }
}
