/*
 * Immutable pair of long bounds made through a Builder whose fields start at 0, so an unset bound
 * is 0; the getters carry FieldTag numbers 1 and 2.
 */
package unnamed;

public final class TimeRange {
    private final long minValue;
    private final long maxValue;

    TimeRange(long minValue, long maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Returns a TimeRange builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    @FieldTag(tag = 1)
    public long getMinValue() {
        return minValue;
    }

    @FieldTag(tag = 2)
    public long getMaxValue() {
        return maxValue;
    }

    public static final class Builder {
        private long minValue = 0L;
        private long maxValue = 0L;

        Builder() {
        }

        /**
         * Each build copies the current builder values into a new TimeRange, so later setter calls
         * do not change ranges already built.
         */
        public TimeRange build() {
            return new TimeRange(minValue, maxValue);
        }

        public Builder setMinValue(long minValue) {
            this.minValue = minValue;

            return this;
        }

        public Builder setMaxValue(long maxValue) {
            this.maxValue = maxValue;

            return this;
        }
    }

    private static final TimeRange DEFAULT = newBuilder().build();
}
