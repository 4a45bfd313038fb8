/*
 * Keeps one banner slot filled by working through an ordered chain of ad providers, shared through
 * a single lazily created instance. loadProviders builds the chain from remote config and puts the
 * last provider that succeeded first while its saved timestamp is recent. loadAd asks the current
 * provider for a banner, attaches it to the container and starts loading. onAdLoaded takes the
 * result: success is saved to preferences; failure moves to the next provider, and once the chain
 * is exhausted a retry restarts from the first provider after 5 seconds. destroy empties the
 * chain, so loadProviders must run again before loadAd has anything to load.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdManager implements BannerAds.Listener {
    /**
     * Ordered fallback chain; providerIndex points at the provider currently loading or last
     * loaded.
     */
    private final List<AdProvider> providers = new ArrayList<>();
    private int providerIndex = 0;

    private BannerAdView bannerView;
    private FrameLayout container;

    /**
     * Read and written under lock; keeps a second load from starting while one is pending.
     */
    private boolean loadingInProgress = false;
    private boolean bannerLoaded = false;
    private final Object lock = new Object();
    /**
     * Volatile because onAdLoaded may read it on a non-main thread before reposting itself.
     */
    private volatile boolean destroyed = false;
    private long lastLoadTime = 0;
    /**
     * Two-minute default, replaced from remote config each time loadProviders rebuilds the chain.
     */
    private long refreshIntervalMillis = 120000L;

    private long lastProviderMaxAgeMillis = 120000L;
    /**
     * Keeps at most one retry pending on the handler.
     */
    private boolean retryScheduled = false;

    private static AdManager instance;

    /**
     * Bound to the main looper, so scheduled retries run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable retryRunnable;
    /**
     * Weak so the singleton does not hold a finished activity; empty until the first loadAd.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Unknown types yield null, as does one type whose key from remote config is empty;
     * loadProviders drops every null.
     */
    private AdProvider createProvider(String type) {
        switch (type) {
            case "admob": return new AdMobAdProvider(type, this);
            case "cointraffic": return new CoinTrafficProvider(type, this);
            case "bitmedia": return new BitmediaAdProvider(type, this);
            case "coinzilla": return new CoinzillaAdProvider(type, this);
            case "coinzilla_new": return new CoinzillaNewAdProvider(type, this);
            case "spindl":
                if(new RemoteAdConfig().getSpindlKey().isEmpty()) return null;
                return new SpindlProvider(type, this);
            case "blockchainads": return new BlockchainAdsAdProvider(type, this);
            case "thecryptoapp": return new TheCryptoAppAdProvider(type, this);
            case "numia": return new NumiaAdProvider(type, this);
            default: return null;
        }
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
    }

    /**
     * A saved time of 0 means no provider has ever succeeded, which counts as not expired.
     * Example: a max age of 120000 ms and a success saved 130000 ms ago gives expired.
     */
    private boolean isLastProviderExpired() {
        long lastProviderTime = Prefs.getLong(SettingKey.LastWorkingAdProviderTime.getKey(), 0L);
        if(lastProviderTime == 0) {
            return false;
        }
        return System.currentTimeMillis() - lastProviderTime >= lastProviderMaxAgeMillis;
    }

    /**
     * lastLoadTime starts at 0, so the first check is always due.
     */
    private boolean isRefreshDue() {
        return System.currentTimeMillis() - lastLoadTime >= refreshIntervalMillis;
    }
    @Override
    public void onAdLoaded(boolean success) {
        if (destroyed) {
            Log.d("quinn", "Ignoring ad callback, manager is destroyed");
            return;
        }

        // Results from another thread are reposted through dispatchAdResult, so the body below
        // runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> dispatchAdResult(success));
            return;
        }

        synchronized (lock) {
            loadingInProgress = false;

            // A result can arrive when the chain holds no entry at providerIndex; the manager then
            // waits 5 seconds and restarts.
            if (providerIndex >= providers.size()) {
                Log.d("quinn", "Provider index out of bounds: " + providerIndex);
                scheduleRetry(5000);
                return;
            }

            if (success) {
                bannerLoaded = true;
                lastLoadTime = System.currentTimeMillis();

                AdProvider provider = providers.get(providerIndex);
                provider.onLoadSucceeded();
                Log.d("quinn", "[" + provider.getName() + "] Ad loaded.");

                // These two values are what loadProviders uses to reorder the chain and to decide
                // whether to rebuild it.
                Prefs.putString(SettingKey.LastWorkingAdProvider, provider.getName());
                Prefs.putLong(SettingKey.LastWorkingAdProviderTime.getKey(), System.currentTimeMillis());
            } else {
                AdProvider provider = providers.get(providerIndex);
                provider.onLoadFailed();

                Log.d("quinn", "[" + provider.getName() + "] Failed, switching to next ad network.");
                // Example: with three providers, a failure at index 2 moves to 3, equal to the
                // size, so the retry branch runs. If the activity is gone or finishing, no further
                // load is started.
                providerIndex++;
                bannerLoaded = false;

                if (providerIndex < providers.size()) {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        // Runs while this thread still holds lock; Java monitors are reentrant,
                        // and loadingInProgress was cleared above, so the nested load can proceed.
                        loadAd(activity);
                    }
                } else {
                    Log.d("quinn", "[" + provider.getName() + "] All ad networks failed, retrying in 5s.");
                    scheduleRetry(5000);
                }
            }
        }
    }

    private void dispatchAdResult(boolean success) {
        onAdLoaded(success);
    }

    /**
     * Starts over from the first provider; clearing bannerLoaded keeps loadAd from skipping
     * because of the refresh interval.
     */
    private void retryLoad() {
        retryScheduled = false;
        providerIndex = 0;
        loadingInProgress = false;
        bannerLoaded = false;
        Activity activity = activityRef.get();
        if (activity == null) {
            Log.d("quinn", "Activity reference lost, cannot retry loading ad");
            return;
        }
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            loadAd(activity);
        } else {
            Log.d("quinn", "Activity is finishing/destroyed, cannot retry loading ad");
        }
    }

    /**
     * The runnable is kept in a field so destroy can remove it from the handler.
     */
    private void scheduleRetry(long delay) {
        if (retryScheduled) {
            Log.d("quinn", "Retry already scheduled, ignoring duplicate request");
            return;
        }
        retryScheduled = true;
        retryRunnable = this::retryLoad;
        handler.postDelayed(retryRunnable, delay);
    }

    /**
     * Remembers the container for banners created later. The banner is first removed from any old
     * parent, because Android refuses to add a view that already has a parent.
     */
    public void attachBanner(FrameLayout container) {
        this.container = container;
        if (bannerView != null) {
            if(bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            container.removeAllViews();
            container.addView(bannerView);
        }
    }

    public void loadProviders(Context context) {
        // A screen that sets the banner up again (a new or recreated MainActivity) brings the
        // manager back from an earlier destroy, so its chain's callbacks count again.
        destroyed = false;
        // Rebuilds only when the chain is empty or the saved provider has expired; otherwise the
        // current order and index stay.
        if(isLastProviderExpired() || providers.isEmpty()) {
            providers.clear();
            providerIndex = 0;
            RemoteAdConfig adConfig = new RemoteAdConfig();
            refreshIntervalMillis = TimeUnit.SECONDS.toMillis(adConfig.getRefreshIntervalSeconds());

            lastProviderMaxAgeMillis = TimeUnit.MINUTES.toMillis(adConfig.getProviderMaxAgeMinutes());


            List<String> knownProviders = Arrays.asList(adConfig.getProviderNames());
            String lastProvider = Prefs.getString(SettingKey.LastWorkingAdProvider);
            long lastTime = Prefs.getLong(SettingKey.LastWorkingAdProviderTime.getKey(), 0L);
            long maxAge = TimeUnit.MINUTES.toMillis(adConfig.getProviderMaxAgeMinutes());
            // Example: max age 60 minutes, success saved 30 minutes ago, name non-empty: valid, so
            // that provider is tried first. A rebuild caused by expiry therefore never puts it
            // first.
            boolean lastProviderValid = !TextUtils.isEmpty(lastProvider) && (System.currentTimeMillis() - lastTime < maxAge);

            // The last working provider, if still recent, is tried first
            List<String> ordered = new ArrayList<>();
            if (lastProviderValid && knownProviders.contains(lastProvider)) {
                ordered.add(lastProvider);
            }

            // The contains check also drops any name the config lists more than once.
            for (String p : knownProviders) {
                if (!ordered.contains(p)) {
                    ordered.add(p);
                }
            }

            // Types that produce no provider are skipped, so the chain can be shorter than the
            // config list, or empty.
            for (String type : ordered) {
                AdProvider provider = createProvider(type);
                if (provider != null) {
                    providers.add(provider);
                }
            }
        }
    }

    public void loadAd(@NonNull Activity activity) {
        try {
            activityRef = new WeakReference<>(activity);
            // Example: interval 120 s and a banner loaded 60 s ago, so nothing is reloaded.
            if(bannerLoaded && !isRefreshDue()) {
                Log.d("quinn", "Banner is loaded and not yet due for refresh, skipping load.");
                return;
            }

            synchronized (lock) {
                // Only one load runs at a time. The flag is cleared again in onAdLoaded.
                if (loadingInProgress) return;
                if (providerIndex >= providers.size()) {
                    Log.d("quinn", "Provider index out of bounds in loadAd: " + providerIndex);
                    scheduleRetry(5000);
                    return;
                }
                loadingInProgress = true;
            }

            // A loaded banner is destroyed before its replacement is created.
            if(bannerView != null && bannerLoaded) {
                Log.d("quinn", "Refreshing banner: destroying old one");
                bannerView.destroy();
                bannerView = null;
                bannerLoaded = false;
            }

            AdProvider provider = providers.get(providerIndex);
            Log.d("quinn", "loadAd() using provider index=" + providerIndex + " provider=" + provider.getName());

            try {
                bannerView = provider.createBanner(activity);
                // Attached before load so the new view sits in the layout while it loads.
                if (container != null) {
                    attachBanner(container);
                }
                bannerView.load();
            } catch (Exception e) {
                Log.d("quinn", "Failed to initialize ad from provider: " + provider.getName(), e);
                // A provider that throws is handled as a failed load, which moves on to the next
                // provider right away.
                onAdLoaded(false);
            }
        } catch (Exception e) {
            Log.d("quinn", "Unexpected error in loadAd", e);
            scheduleRetry(5000);
        }
    }

    public void destroy() {
        // Late callbacks see this flag and are ignored until loadProviders clears it.
        destroyed = true;
        if(retryScheduled) {
            handler.removeCallbacks(retryRunnable);
            retryScheduled = false;
        }
        if(bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        container = null;
        bannerLoaded = false;
        loadingInProgress = false;
        providerIndex = 0;
        // The singleton itself survives; only its chain and banner state are reset.
        providers.clear();
    }

    public void pause() {
        if (bannerView != null) bannerView.pause();
    }

    public void resume() {
        if (bannerView != null) bannerView.resume();
    }

}
