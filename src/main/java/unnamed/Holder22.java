/*
 * Package-private final class that declares no fields, constructors or methods.
 */
package unnamed;

final class Holder22 {
}
