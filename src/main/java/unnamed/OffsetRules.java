package unnamed;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Rules giving the offset in effect at a point in time.
 * <p>
 * {@link #of(UtcOffset)} returns rules with a single fixed offset.
 */
public abstract class OffsetRules
{
    /**
     * Restricted constructor.
     */
    OffsetRules() {
    }

    /**
     * Obtains rules that always use the same offset.
     *
     * @param offset  the offset, not null
     * @return the rules, not null
     */
    public static OffsetRules of(final UtcOffset offset) {
        // Rejecting null here means FixedOffsetRules can use its offset in equals and hashCode
        // without a null check.
        Checks.requireNonNull(offset, "offset");
        return new FixedOffsetRules(offset);
    }

    /**
     * Is the offset fixed and unchanging at all times.
     *
     * @return {@code true} if the offset is fixed
     */
    public abstract boolean isFixedOffset();

    /**
     * Gets the offset applicable at the specified instant in these rules.
     *
     * @param instant  the instant to find the offset information for
     * @return the offset
     */
    public abstract UtcOffset offsetAt(TimePoint instant);

    /**
     * Gets the transition for the given local date-time.
     *
     * @param localDateTime  the local date-time to query for a transition
     * @return the transition, or null if there is none
     */
    public abstract OffsetTransition getTransition(LocalTimestamp localDateTime);

    /**
     * Gets the offsets that are valid for the given local date-time.
     *
     * @param localDateTime  the local date-time to find information for
     * @return a list of suitable offsets
     */
    public abstract List<UtcOffset> getValidOffsets(LocalTimestamp localDateTime);

    /**
     * Checks if the specified instant is in daylight savings.
     *
     * @param instant  the instant to check
     * @return {@code true} if the instant is in daylight savings
     */
    public abstract boolean isDaylightSavings(TimePoint instant);

    /**
     * Checks whether the specified local date-time and offset is valid per these rules.
     *
     * @param localDateTime the date-time to validate
     * @param offset the offset
     * @return {@code true} if the date-time is valid according to these rules
     */
    public abstract boolean isValidOffset(LocalTimestamp localDateTime, UtcOffset offset);

    /**
     * Rules with a single fixed offset and no transitions.
     */
    static final class FixedOffsetRules extends OffsetRules
            implements Serializable {

        /**
         * The fixed offset in use
         */
        private final UtcOffset offset;

        /**
         * Constructor.
         * @param offset  the offset, not null
         */
        FixedOffsetRules(final UtcOffset offset) {
            // No null check here; callers in this package must pass a non-null offset.
            this.offset = offset;
        }

        @Override
        public boolean isFixedOffset() {
            // Always true, which TransitionRules.equals can rely on when comparing with these
            // rules.
            return true;
        }

        @Override
        public UtcOffset offsetAt(final TimePoint instant) {
            // The instant is ignored; every instant maps to the one offset.
            return offset;
        }

        @Override
        public OffsetTransition getTransition(final LocalTimestamp localDateTime) {
            // A fixed offset has no transitions, so there is never a gap or overlap to report.
            return null;
        }

        @Override
        public List<UtcOffset> getValidOffsets(final LocalTimestamp localDateTime) {
            // Always exactly one offset, returned as an immutable singleton list.
            return Collections.singletonList(offset);
        }

        @Override
        public boolean isValidOffset(LocalTimestamp localDateTime, UtcOffset offset) {
            // The date-time is ignored; only equality with the fixed offset matters.
            return this.offset.equals(offset);
        }

        @Override
        public boolean isDaylightSavings(TimePoint instant) {
            // A single fixed offset never carries daylight savings.
            return false;
        }

        @Override
        public boolean equals(final Object otherRules) {
            if (this == otherRules) {
                return true;
            }
            if (otherRules instanceof FixedOffsetRules) {
                return offset.equals(((FixedOffsetRules) otherRules).offset);
            }
            if (otherRules instanceof TransitionRules) {
                final TransitionRules rules = (TransitionRules) otherRules;
                // A TransitionRules counts as equal when it reports a fixed offset and its offset
                // at TimePoint.REFERENCE matches this one. That reference instant serves as the
                // sample point.
                return rules.isFixedOffset() && offset.equals(rules.offsetAt(TimePoint.REFERENCE));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // (h + 31) ^ (h + 31) is always 0, so every instance hashes to 1. For example, h = 5
            // gives 36 ^ 36 = 0, and 0 ^ 1 = 1. Equal instances therefore always share a hash.
            return ((offset.hashCode() + 31) ^ (offset.hashCode() + 31)) ^ 1;
        }

        @Override
        public String toString() {
            return "FixedRules:" + offset;
        }
    }

}
