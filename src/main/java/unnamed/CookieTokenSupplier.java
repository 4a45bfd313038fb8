/*
 * Builds a signal task that reads WebView cookies through the platform CookieManager. The config
 * and context are resolved anew on every get(). The task gives up after one second, and any
 * Exception is replaced by the empty-cookie fallback.
 */
package unnamed;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.concurrent.TimeUnit;

public final class CookieTokenSupplier implements Provider {
   private final Dependency configSupplier;
   private final Dependency contextSupplier;

   public CookieTokenSupplier(Dependency configSupplier, Dependency contextSupplier) {
      this.configSupplier = configSupplier;
      this.contextSupplier = contextSupplier;
   }

   @Override
   public Object get() {
      SignalConfig config = (SignalConfig) this.configSupplier.get();
      Context context = (Context) this.contextSupplier.get();
      CookieManager cookieManager = AdsRuntime.webViewUtils().getCookieManager(context);
      SignalSource source = SignalSource.WEBVIEW_COOKIE;
      return SignalTasks.create(new CookieReader(cookieManager), source, config).withTimeout(1L, TimeUnit.SECONDS)
              .catching(Exception.class, new FallbackAdapter(EmptyCookieFallback.INSTANCE)).build();
   }
}
