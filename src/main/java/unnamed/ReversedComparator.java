/*
 * Inverts a ReversibleComparator by swapping the arguments it passes on. Calling reverse() again
 * unwraps to the original instead of adding another layer.
 */
package unnamed;

import java.io.Serializable;

/**
 * An ordering that uses the reverse of a given order.
 */
final class ReversedComparator extends ReversibleComparator implements Serializable {
  final ReversibleComparator original;

  ReversedComparator(ReversibleComparator original) {
    this.original = original;
  }

  @Override
  public ReversibleComparator reverse() {
    return original;
  }

  @Override
  public int compare(Object p1, Object p2) {
    // Swapping arguments, not negating the result, keeps the order correct even if original
    // returns Integer.MIN_VALUE, whose negation overflows back to itself.
    return original.compare(p2, p1);
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (object instanceof ReversedComparator) {
      ReversedComparator that = (ReversedComparator) object;
      return this.original.equals(that.original);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Negated so a reversed order and its original usually hash differently. Two reversals of
    // equal originals still hash the same, as equals requires.
    return -original.hashCode();
  }

  @Override
  public String toString() {
    return original.toString().concat(".reverse()");
  }

}
