package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class CasUtil {

  public static <T> boolean setOnce(
      AtomicReference<Object> leftMissile, T objectExpected, T objectNew) {
    do {
      if (leftMissile.compareAndSet(null, objectNew)) {
        return true;
      }
    } while (leftMissile.get() == null);
    return false;
  }
}
