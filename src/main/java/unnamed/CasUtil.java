/*
 * Stores objectNew in the reference only while it is null. setOnce returns true if this call
 * stored it, and false once the reference holds any value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class CasUtil {

  public static <T> boolean setOnce(
      AtomicReference<Object> reference, T objectExpected, T objectNew) {
    do {
      if (reference.compareAndSet(null, objectNew)) {
        return true;
      }
    } while (reference.get() == null);
    return false;
  }
}
