/*
 * Base for transfer sources: keeps an ordered list of TransferCallbacks and fans out state,
 * progress, completion and failure events to them. Each event carries this source, a TransferSpec
 * and the fixed retain flag. setState stores the spec that notifyProgress and notifyComplete later
 * report. notifyComplete then clears it, so a progress or complete call before the next setState
 * reports null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public abstract class ListenerSupport implements TransferSource {
    private final ArrayList listeners;
    /**
     * Matches the list size, since it is incremented only when a listener is actually added; every
     * loop is bounded by it.
     */
    private int listenerCount;
    private final boolean retainFlag;
    private TransferSpec state;

    protected ListenerSupport(boolean retainFlag) {
        this.retainFlag = retainFlag;
        listeners = new ArrayList(1);
    }

    @Override
    public final void addListener(TransferCallback listener) {
        // Forces a NullPointerException for a null listener before anything is stored.
        listener.getClass();
        // Duplicates are found by equals and ignored, so each listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenerCount++;
        }
    }

    protected final void notifyComplete() {
        TransferSpec current = state;
        int sdkLevel = RuntimeInfo.sdkLevel;
        for (int i = 0; i < listenerCount; i++) {
            ((TransferCallback) listeners.get(i)).onComplete(this, current, retainFlag);
        }
        // Cleared only after every listener has seen the completed spec.
        state = null;
    }

    protected final void notifyProgress(int i) {
        TransferSpec current = state;
        int sdkLevel = RuntimeInfo.sdkLevel;
        for (int i2 = 0; i2 < listenerCount; i2++) {
            ((TransferCallback) listeners.get(i2)).onProgress(this, current, retainFlag, i);
        }
    }

    protected final void notifyFailed(TransferSpec spec) {
        // Reports the spec passed in, not the stored state, and leaves the stored state unchanged.
        for (int i = 0; i < listenerCount; i++) {
            ((TransferCallback) listeners.get(i)).onFailed(this, spec, retainFlag);
        }
    }

    protected final void setState(TransferSpec spec) {
        state = spec;
        for (int i = 0; i < listenerCount; i++) {
            ((TransferCallback) listeners.get(i)).onStateSet(this, spec, retainFlag);
        }
    }

    @Override
    public Map getAttributes() {
        // Not final, so subclasses may supply real attributes; the default is an empty map.
        return Collections.EMPTY_MAP;
    }
}
