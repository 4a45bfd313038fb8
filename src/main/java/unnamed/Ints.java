/*
 * Narrows longs to int by checking or by clamping, and clamps an int into a range.
 */
package unnamed;

public final class Ints extends IntsBase {

  public static int toIntChecked(long value) {
      // For example, 2147483648L casts to -2147483648, so the check fails.
      int result = (int) value;
      ArgumentChecks.checkArgument(result == value, "Out of range: %s", value);
      return result;
  }

    // The upper bound is max.
    public static int constrainToRange(int value, int min, int max) {
        // When min is above max, max wins.
        return Math.min(Math.max(value, min), max);
    }

    public static int saturatedCast(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }
}
