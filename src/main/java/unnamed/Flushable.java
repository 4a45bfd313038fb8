/*
 * Declares one flush operation that takes no arguments and returns nothing.
 */
package unnamed;

public interface Flushable {

  void flush();
}
