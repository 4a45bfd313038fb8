/*
 * Creates its single instance lazily on the first getInstance call and returns that same object on
 * later calls.
 */
package unnamed;

public final class Singleton {
  private static Singleton instance= null;
  private boolean initialized= false;

  private Singleton() {
  }

  public static Singleton getInstance() {
    if (instance == null) {
      instance= new Singleton();
    }

    return (instance);
  }
}
