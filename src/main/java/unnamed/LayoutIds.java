/*
 * Holds one fixed integer constant exposed as the static field layoutId.
 */
package unnamed;

public final class LayoutIds {
   public static final int layoutId = 2130968944;
}
