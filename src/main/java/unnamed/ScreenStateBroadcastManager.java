/*
 * Lets callers register broadcast receivers either directly with the system or, when the
 * shared-receiver flag is on, into a weak map fed by one system receiver for screen on, screen off
 * and user present. registerScreenReceiver must run first, because it is the only place enabled is
 * read from FlagStore. Until it runs, every register and unregister call goes straight to the
 * Context. Dispatch matches receivers by action only.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ScreenStateBroadcastManager {
    private boolean enabled;
    private Context appContext;
    private boolean registered = false;
    /**
     * Keys are held weakly, so a receiver that nothing else references drops out without being
     * unregistered.
     */
    private final Map receiverFilters = new WeakHashMap();
    private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

    /**
     * Static entry point that forwards to the private synchronized dispatch.
     */
    static void dispatchIntent(ScreenStateBroadcastManager manager, Context context, Intent intent) {
        manager.dispatchToReceivers(context, intent);
    }

    private final synchronized void dispatchToReceivers(Context context, Intent intent) {
        // Matching receivers are copied out before any onReceive runs, so a receiver that
        // unregisters itself does not change the map while it is being iterated.
        List matchingReceivers = new ArrayList();
        Iterator it = this.receiverFilters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            IntentFilter filter = (IntentFilter) entry.getValue();
            if (filter.hasAction(intent.getAction())) {
                matchingReceivers.add((BroadcastReceiver) entry.getKey());
            }
        }
        int size = matchingReceivers.size();
        int index = 0;
        while (index < size) {
            ((BroadcastReceiver) matchingReceivers.get(index)).onReceive(context, intent);
            index++;
        }
    }

    public final synchronized void registerScreenReceiver(Context context) {
        // Registration happens at most once; later calls return without rereading the flags.
        if (this.registered) {
            return;
        }
        // The application context is preferred, and the given context is used when it is null.
        this.appContext = context.getApplicationContext();
        if (this.appContext == null) {
            this.appContext = context;
        }
        AdFlags.initialize(this.appContext);
        this.enabled = ((Boolean) FlagStore.getInstance().getValue(AdFlags.SHARED_SCREEN_RECEIVER)).booleanValue();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        // 4 is Context.RECEIVER_NOT_EXPORTED
        if (((Boolean) FlagStore.getInstance().getValue(AdFlags.REGISTER_NOT_EXPORTED)).booleanValue() && Build.VERSION.SDK_INT >= 33) {
            this.appContext.registerReceiver(this.screenReceiver, filter, 4);
        } else {
            this.appContext.registerReceiver(this.screenReceiver, filter);
        }
        this.registered = true;
    }

    public final synchronized void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // With sharing enabled, the receiver only goes into the map and is reached through
        // dispatchToReceivers rather than registered with the system.
        if (this.enabled) {
            this.receiverFilters.put(receiver, filter);
            return;
        }
        AdFlags.initialize(context);
        if (((Boolean) FlagStore.getInstance().getValue(AdFlags.REGISTER_NOT_EXPORTED)).booleanValue() && Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, 4);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public final synchronized void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (this.enabled) {
            this.receiverFilters.remove(receiver);
        } else {
            context.unregisterReceiver(receiver);
        }
    }
}
