package unnamed;

import java.util.Map;

/**
 * Handles events that set whether a custom close button is used ("custom_close" equal to "1").
 */
final class CloseButtonEventHandler implements EventHandler {

    @Override
    public final void handleEvent(Object obj, Map map) {
        final AdContainerView adView = (AdContainerView) obj;
        // Only the exact string "1" enables it; a missing key or any other value disables it.
        adView.setUseCustomClose("1".equals(map.get("custom_close")));
    }
}
