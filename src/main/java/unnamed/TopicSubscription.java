/*
 * Keeps the registration of one topic in line with an enabled flag. Settings changes feed
 * setEnabled, which calls TopicRegistry only when the flag actually changes. A lock makes each
 * change and its registry call happen as one step.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public final class TopicSubscription implements SettingsListener {
    private final Context appContext;
    private final String topic;

    private final Object lock;

    /**
     * Starts false, so the first call with true registers the topic and a first call with false
     * does nothing.
     */
    private boolean enabled;

    public TopicSubscription(Context context, String topic) {
        // Cache application context.
        this.appContext =
                context.getApplicationContext() != null
                        ? context.getApplicationContext()
                        : context;
        this.topic = topic;
        this.enabled = false;
        this.lock = new Object();
    }

    public final String getTopic() {
        return this.topic;
    }

    /**
     * If the registry is unavailable, the call is dropped and the flag stays as it was, so the
     * value is not applied later.
     */
    public final void setEnabled(boolean flag) {
        if (!TopicRegistry.getInstance().isAvailable(this.appContext)) {
            return;
        }
        synchronized (this.lock) {
            // Repeating a value does nothing; for example, true then true registers only once.
            if (this.enabled != flag) {
                this.enabled = flag;
                // An empty or null topic still updates enabled but never reaches the registry.
                if (TextUtils.isEmpty(topic)) {
                    return;
                }
                if (this.enabled) {
                    TopicRegistry.getInstance().register(this.appContext, this.topic);
                } else {
                    TopicRegistry.getInstance().unregister(this.appContext, this.topic);
                }
            }
        }
    }

    @Override
    public final void onSettingsChanged(SettingsSnapshot settings) {
        this.setEnabled(settings.enabled);
    }
}
