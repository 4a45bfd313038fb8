/*
 * A singleton comparator that orders Comparable values largest first by calling compareTo with the
 * arguments swapped; its reverse is the forward natural ordering.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

final class ReverseNaturalOrdering extends BaseOrdering implements Serializable {
    static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

    @Override
    public final int compare(Object left, Object right) {
        Comparable leftValue = (Comparable) left;
        Comparable rightValue = (Comparable) right;
        // A null left value throws here; a null right value throws from compareTo.
        Objects.requireNonNull(leftValue);
        if (leftValue == rightValue) {
            return 0;
        }

        // compare(1, 2) returns 2.compareTo(1), a positive number, so 2 sorts first.
        return rightValue.compareTo(leftValue);
    }

    private ReverseNaturalOrdering() {
    }

    @Override
    public final BaseOrdering reverse() {
        return ForwardNaturalOrdering.INSTANCE;
    }

    @Override
    public final String toString() {
        return "Ordering.natural().reverse()";
    }
}
