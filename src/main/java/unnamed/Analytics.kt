/*
 * Sends each analytics event to both Firebase Analytics and AppsFlyer with the same name, so the
 * two services receive matching events. Both clients are created lazily on first use and reused
 * afterwards. Parameters come either as an AnalyticsEvent, which supplies a Bundle for Firebase
 * and a map for AppsFlyer, or as a raw Bundle that is copied into a map. User properties go only
 * to Firebase.
 */
package unnamed

import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {
    /**
     * Neither instance exists until the first logging call, so AppContext must be ready by then.
     */
    private val firebaseLazy = lazy { FirebaseAnalytics.getInstance(AppContext.get()) }
    private val appsFlyerLazy = lazy { AppsFlyerLib.getInstance() }

    private val appsFlyer: AppsFlyerLib get() = appsFlyerLazy.value

    private val firebaseAnalytics: FirebaseAnalytics get() = firebaseLazy.value

    @JvmStatic
    fun logEvent(type: ValueProvider) {
        firebaseAnalytics.logEvent(type.value, null)
        // AppsFlyer takes a context on every call, fetched here from AppContext.
        appsFlyer.logEvent(AppContext.get(), type.value, null)
    }

    @JvmStatic
    fun logEvent(type: ValueProvider, params: AnalyticsEvent) {
        firebaseAnalytics.logEvent(type.value, params.getBundle())
        appsFlyer.logEvent(AppContext.get(), type.value, params.toMap())
    }

    @JvmStatic
    fun logCustomEvent(event: String) {
        firebaseAnalytics.logEvent(event, null)
        appsFlyer.logEvent(AppContext.get(), event, null)
    }

    @JvmStatic
    fun logCustomEvent(event: String, params: AnalyticsEvent) {
        firebaseAnalytics.logEvent(event, params.getBundle())
        appsFlyer.logEvent(AppContext.get(), event, params.toMap())
    }

    @JvmStatic
    fun logBundleEvent(event: String, params: Bundle) {
        firebaseAnalytics.logEvent(event, params)
        // Copies every bundle entry with a non-null value into an insertion-ordered map so
        // AppsFlyer receives the same pairs Firebase got.
        val map = LinkedHashMap<String, Any>()
        for (key in params.keySet()) {
            params.get(key)?.let { map[key!!] = it }
        }
        appsFlyer.logEvent(AppContext.get(), event, map)
    }

    @JvmStatic
    fun logScreenView(screen: ScreenName) {
        // Screen views always use the fixed FirebaseScreenView event name, carrying the screen as
        // a parameter.
        logEventWithBuilder(ScreenName.FirebaseScreenView) {
            putString(AnalyticsParam.FirebaseScreenName, screen.value)
        }
    }

    @JvmStatic
    fun setUserProperty(type: ValueProvider, value: String) {
        // Only Firebase receives user properties; AppsFlyer is not called.
        firebaseAnalytics.setUserProperty(type.value, value)
    }

    fun logEventWithBuilder(
        type: ValueProvider,
        params: AnalyticsEvent.() -> Unit,
    ) {
        // The builder runs on a fresh event, then the same parameters go to both services.
        val analyticsEvent = AnalyticsEvent().apply(params)
        firebaseAnalytics.logEvent(type.value, analyticsEvent.getBundle())
        appsFlyer.logEvent(AppContext.get(), type.value, analyticsEvent.toMap())
    }

    fun logScreenEvent(type: ValueProvider, screen: ScreenName) {
        // Unlike logScreenView, the caller chooses the event name here.
        logEventWithBuilder(type) {
            putString(AnalyticsParam.FirebaseScreenName, screen.value)
        }
    }
}
