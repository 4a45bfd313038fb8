/*
 * Package-private final class with no members; it cannot be subclassed.
 */
package unnamed;

final class Holder2 {
}
