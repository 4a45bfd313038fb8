/*
 * Bundles a Handler with a DispatchListener and a disabled flag, and exposes each one to package
 * code through static accessors.
 */
package unnamed;

import android.os.Handler;

final class EventDispatcher2 {

  private final Handler handler;

  private final DispatchListener listener;

  /**
   * Starts false; disable sets it, and nothing in this class clears it again.
   */
  private boolean disabled;

  public EventDispatcher2(Handler handler, DispatchListener listener) {
    this.handler = handler;
    this.listener = listener;
  }

  static Handler getHandler(EventDispatcher2 dispatcher) {
    return dispatcher.handler;
  }

  static DispatchListener getListener(EventDispatcher2 dispatcher) {
    return dispatcher.listener;
  }

  static boolean isDisabled(EventDispatcher2 dispatcher) {
    return dispatcher.disabled;
  }

  public void disable() {
    this.disabled = true;
  }
}
