/*
 * Brings a LifecycleCallback up to its owner fragment's state. It calls onCreate, onStart,
 * onResume, onStop and onDestroy in that order, each only when the state read just before it is
 * high enough: above 0, then at least 2, 3, 4 and 5.
 */
package unnamed;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackRunner implements Runnable {
  final LifecycleCallback callback;
  final String containerKey;
  final LifecycleFragment owner;

  LifecycleCallbackRunner(LifecycleFragment fragment, LifecycleCallback lifecycleCallback, String key) {
    this.owner = fragment;
    this.callback = lifecycleCallback;
    this.containerKey = key;
  }

  @Override
  public final void run() {
    // At state 0 no callback is called.
    if (LifecycleFragment.getState(this.owner) > 0) {
      // The saved bundle is looked up under containerKey; null is passed when the owner has no
      // bundle holder.
      this.callback.onCreate(LifecycleFragment.getBundleHolder(this.owner) != null ? LifecycleFragment.getBundleHolder(this.owner).getBundle(this.containerKey) : null);
    }
    if (LifecycleFragment.getState(this.owner) >= 2) {
      this.callback.onStart();
    }
    if (LifecycleFragment.getState(this.owner) >= 3) {
      this.callback.onResume();
    }
    if (LifecycleFragment.getState(this.owner) >= 4) {
      this.callback.onStop();
    }
    if (LifecycleFragment.getState(this.owner) >= 5) {
      this.callback.onDestroy();
    }
  }
}
