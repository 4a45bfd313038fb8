/*
 * Result callback that, once a JsEngine arrives, posts the stored message name and parameter map
 * to it.
 */
package unnamed;

import java.util.Map;

final class NativeMessageCallback implements ResultCallback {
    final String messageName;
    final Map params;

    NativeMessageCallback(NativeJsMessenger owner, String messageName, Map params) {
        this.messageName = messageName;
        this.params = params;
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }

    @Override
    public final void onSuccess(Object object) {
        // The success value must be a JsEngine, or the cast throws.
        JsEngine engine = (JsEngine) object;
        engine.postMessage(this.messageName, this.params);
    }
}
