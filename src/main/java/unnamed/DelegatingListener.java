/*
 * Forwards onViewShown, onDestroy and onPause to a replaceable delegate and drops the calls while
 * none is set; every method is synchronized on this, so a delegate swap never interleaves with a
 * forwarded call.
 */
package unnamed;

import android.view.View;

public final class DelegatingListener implements ViewLifecycleListener {
   private ViewLifecycleListener delegate;

   public final synchronized void setDelegate(ViewLifecycleListener delegate) {
      this.delegate = delegate;
   }

   @Override
   public final synchronized void onViewShown(View view) {
      if (delegate != null) {
         delegate.onViewShown(view);
      }
   }

   @Override
   public final synchronized void onDestroy() {
      if (delegate != null) {
         delegate.onDestroy();
      }
   }

   @Override
   public final synchronized void onPause() {
      if (delegate != null) {
         delegate.onPause();
      }
   }
}
