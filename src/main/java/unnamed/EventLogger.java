/*
 * Encodes messages on an executor and, when event logging is on, wraps each encoded result in an
 * event. That event is sent either straight to the dispatcher or through a caller-supplied
 * callback.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;

public final class EventLogger {

    private final Context context;
    private final Executor executor;
    private final EventEncoder encoder;
    private final EventDispatcher dispatcher;

    EventLogger(Context context, Executor executor, EventEncoder encoder, EventDispatcher dispatcher) {
        this.context = context;
        this.executor = executor;
        this.encoder = encoder;
        this.dispatcher = dispatcher;
    }

    public final void log(String messageString, EventCallback deliverEvent) {
        boolean sdkEnabled = EventDispatcher.isEnabled();
        // When the dispatcher is disabled or the feature flag is off, the message is still
        // encoded, but no event is built or sent.
        if (!sdkEnabled || !((Boolean) FeatureFlags.eventLogging.get())) {
            executor.execute(() -> encoder.encode(messageString));
        } else {
            executor.execute(() -> {
                EventBuilder log = EventBuilderFactory.create(context, 14);
                log.start();
                log.setResult(encoder.encode(messageString));
                // With no callback the built event goes to the dispatcher; otherwise the callback
                // receives the unbuilt builder and is flushed.
                if (deliverEvent == null) {
                    dispatcher.dispatch(log.build());
                } else {
                    deliverEvent.addEvent(log);
                    deliverEvent.flush();
                }
            });
        }
    }

    public final void logAll(List messageList) {
        // Each element is cast to String, so a list with other types throws; every message takes
        // the no-callback path.
        for (String message : (List<String>) messageList) log(message, null);
    }

}
