/*
 * Single shared KeysetFactory that ignores its input and returns
 * FutureUtils.immediateVoidFuture().
 */
package unnamed;

public final class EmptyKeysetFactory implements KeysetFactory {
  public static final EmptyKeysetFactory INSTANCE = new EmptyKeysetFactory();

  @Override
  public final ListenableFuture createKeyset(Object input) {
    return FutureUtils.immediateVoidFuture();
  }

  /**
   * Private, so INSTANCE is the only instance.
   */
  private EmptyKeysetFactory() {}
}
