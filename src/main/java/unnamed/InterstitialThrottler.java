/*
 * Shows an interstitial through the listener after an ad fails to load or is dismissed, passing
 * false or true to tryShowInterstitial. It acts only when the THROTTLE_ENABLED config is true and
 * the clock reports not available. It also needs a count shared by all throttlers to be below
 * THROTTLE_LIMIT.
 */
package unnamed;

public final class InterstitialThrottler implements AdFailureListener, AdDismissListener {
    private final InterstitialListener listener;
    private final ClockSource clock;
    private static final Object LOCK = new Object();
    /**
     * Static, so every throttler shares one count; LOCK guards it, and this class never lowers it.
     */
    private static int interstitialCount = 0;

    public InterstitialThrottler(InterstitialListener listener, ClockSource clock) {
        this.listener = listener;
        this.clock = clock;
    }

    private void tryShowInterstitial(boolean gestureDetected) {
        ConfigKey enabled = AdConfigKeys.THROTTLE_ENABLED;
        if ((Boolean) Configs.getInstance().get(enabled) && !this.clock.isAvailable()) {
            int count;
            int limit;
            synchronized (LOCK) {
                count = interstitialCount;
                ConfigKey throttleLimit = AdConfigKeys.THROTTLE_LIMIT;
                // The limit is read under the same lock as the count.
                limit = (Integer) Configs.getInstance().get(throttleLimit);
            }
            if (count < limit) {
                listener.show(gestureDetected);
                // The show is counted only after show returns, so a show that throws leaves the
                // count unchanged.
                synchronized (LOCK) {
                    interstitialCount += 1;
                }
            }
        }
    }

    @Override
    public final void onAdFailedToLoad(com.google.android.gms.ads.internal.client.zze error) {
        this.tryShowInterstitial(false);
    }

    @Override
    public final void onAdDismissed() {
        this.tryShowInterstitial(true);
    }
}
