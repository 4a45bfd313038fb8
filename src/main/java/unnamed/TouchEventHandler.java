/*
 * Singleton gmsg listener that reads three integer touch values from the message map and records
 * them on the web view's touch collector.
 */
package unnamed;

import java.util.Map;

public final class TouchEventHandler implements GmsgListener {
    public static final TouchEventHandler INSTANCE = new TouchEventHandler();

    private TouchEventHandler() {
    }

    @Override
    public final void onGmsg(Object obj, Map map) {
        AdWebView webView = (AdWebView) obj;
        GmsgListener defaultListener = GmsgListeners.DEFAULT_LISTENER;
        String xText = (String) map.get("");
        String yText = (String) map.get("");
        String extraText = (String) map.get("");
        try {
            // A missing or non-numeric value makes parseInt throw NumberFormatException; the error
            // is logged and no touch is recorded.
            int x = Integer.parseInt(xText);
            int y = Integer.parseInt(yText);
            int extra = Integer.parseInt(extraText);
            ClickSignals signals = webView.getClickSignals();
            // Views without click signals are skipped without logging.
            if (signals != null) {
                signals.getTouchCollector().recordTouch(x, y, extra);
            }
        } catch (NumberFormatException e) {
            AdLog.error("Could not parse touch parameters from gmsg.");
        }
    }
}
