/*
 * Handles a click message from an ad web view: the click listener is told first, then the "u"
 * parameter is resolved against the view and passed through ClickUrlTransform with the stored
 * executor. The result goes to ClickUrlCallback, and both of these steps run on the shared
 * background executor.
 */
package unnamed;

import java.util.Map;

/** Handles click GMSGs. */
public final class ClickUrlHandler implements GmsgHandler {
  public final ClickListener listener;
  public final ClickExecutor executor;

  public ClickUrlHandler(ClickListener listener, ClickExecutor executor) {
    this.listener = listener;
    this.executor = executor;
  }

  @Override
  public final void handle(Object source, Map map) {
    ClickListener clickListener = this.listener;
    AdWebView webView = (AdWebView) source;
    // This runs before the URL check, so the listener hears of a click even when the message
    // carries no URL.
    GmsgUtils.notifyClick(map, clickListener);
    String url = (String) map.get("u");
    if (url == null) {
      AdLog.warn("URL missing from click GMSG.");
      return;
    }
    ClickExecutor executor2 = this.executor;
    ChainedFuture urlFuture = ChainedFuture.from(GmsgUtils.resolveUrl(webView, url));
    final ClickUrlTransform transform = new ClickUrlTransform(executor2);
    final BackgroundExecutor backgroundExecutor = AdExecutors.background;
    FutureUtils.addCallback(FutureUtils.transformAsync(urlFuture, transform, backgroundExecutor), new ClickUrlCallback(webView), backgroundExecutor);
  }
}
