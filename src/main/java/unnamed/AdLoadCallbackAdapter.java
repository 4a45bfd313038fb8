/*
 * Wraps each received parcel in a listener adapter and hands it to the listener held in an atomic
 * reference, which setListener can replace from any thread.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzs;

import java.util.concurrent.atomic.AtomicReference;

public final class AdLoadCallbackAdapter implements AdLoadCallback {

    private final AtomicReference listener = new AtomicReference<>();

    public final void setListener(final AdEventListener listener) {
        this.listener.set(listener);
    }

    @Override
    public final void onAdLoaded(final zzs parcel) {
        final AdListenerAdapter listenerAdapter = new AdListenerAdapter(parcel);
        ReferenceUtils.invokeIfSet(listener, listenerAdapter);
    }
}
