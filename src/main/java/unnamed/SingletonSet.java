/*
 * Read-only set of exactly one non-null element; membership, iteration, the list view, the hash
 * and the string form all come straight from that element.
 */
package unnamed;

import java.util.Iterator;

/**
 * Implementation of {@link Set} with exactly one element.
 */
final class SingletonSet extends FixedSet {
  final transient Object element;

  SingletonSet(Object element) {
    // throws NullPointerException for a null element
    element.getClass();
    this.element = element;
  }

  @Override
  public boolean contains(Object target) {
    // Calls equals on the stored element, so a null target gives false instead of throwing.
    return element.equals(target);
  }

  protected boolean isViewOnly() {
    throw new AbstractMethodError();
  }

  @Override
  public Iterator iterator() {
    return new SingleItemIterator(element);
  }

  @Override
  public ReadOnlyIterator unmodifiableIterator() {
    return new SingleItemIterator(element);
  }

  @Override
  public FixedList asList() {
    return FixedList.of(element);
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public int hashCode() {
    // Matches the Set contract's sum of element hashes, since there is only one element.
    return element.hashCode();
  }

  @Override
  public String toString() {
    return '[' + element.toString() + ']';
  }

  @Override
  int copyInto(Object[] dst, int offset) {
    // Writes the element at offset and returns the next free slot, e.g. offset 3 returns 4.
    dst[offset] = element;
    return offset + 1;
  }

}
