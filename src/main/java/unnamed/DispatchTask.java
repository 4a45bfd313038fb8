/*
 * Runnable that holds one dispatch request and, when run, passes it to the Dispatcher obtained for
 * the host's target.
 */
package unnamed;

import android.util.Pair;

public final class DispatchTask implements Runnable {
    public final DispatchHost service;
    public final Pair entry;
    public final DispatchOptions options;
    public final DispatchCallback callback;

    public DispatchTask(DispatchHost service, Pair entry, DispatchOptions options, DispatchCallback callback) {
        this.service = service;
        this.entry = entry;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The pair must hold an Integer first and a DispatchPayload second; other contents throw
        // ClassCastException here.
        Dispatcher.from(service.target).dispatch((Integer) entry.first, (DispatchPayload) entry.second, options, callback);
    }
}
