package unnamed

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResponseListener
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import com.google.android.material.navigation.NavigationView
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer

/** Test helpers: MainActivity started as the launcher (or a notification) starts it, its drawer tapped as a user does. */
object MainScreen {
    fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().also { ShadowLooper.idleMainLooper() }

    fun start(intent: Intent? = null): MainActivity = launch(intent).get()

    /** MainActivity launched from the launcher by a user who went through onboarding (a first launch opens it instead). */
    fun scenario(): ActivityScenario<MainActivity> {
        Prefs.setOnboardingShown(true)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Opens the drawer, taps the item and lets the drawer finish closing (Robolectric draws no frames to slide it). */
    fun tap(main: MainActivity, itemId: Int) {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        drawer.closeDrawer(GravityCompat.START, false)
        ShadowLooper.idleMainLooper()
    }

    fun shown(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_placeholder)

    /** The app's own activities and intents this activity started since the last call (permission requests aside). */
    fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }
            .filter { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }.toList()

    private fun activated(): ConfigCacheClient = FirebaseRemoteConfig::class.java.getDeclaredField("activatedConfigsCache")
        .apply { isAccessible = true }.get(FirebaseRemoteConfig.getInstance()) as ConfigCacheClient

    /** Remote-config values as a fetch would have activated them (the XML defaults answer the other keys). */
    fun remote(vararg values: Pair<String, String>) {
        activated().put(ConfigContainer.newBuilder().replaceConfigsWith(values.toMap()).build())
        until { values.all { (k, v) -> FirebaseRemoteConfig.getInstance().getString(k) == v } }
    }

    /** Drops the activated values again (they outlive a test), back to the XML defaults. */
    fun clearRemote() = activated().clear()
}

/** Play as a user who bought nothing sees it: connected, every purchase query answered with an empty list. */
class PlayWithoutPurchases : BillingClient() {
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    override fun isReady() = true
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = listener.onQueryPurchasesResponse(ok, emptyList())
    override fun queryPurchasesAsync(p: com.android.billingclient.api.QueryPurchasesParams, l: PurchasesResponseListener) = TODO()
    override fun acknowledgePurchase(p: com.android.billingclient.api.AcknowledgePurchaseParams, l: com.android.billingclient.api.AcknowledgePurchaseResponseListener) = TODO()
    override fun getConnectionState() = TODO()
    override fun isFeatureSupported(feature: String) = TODO()
    override fun launchBillingFlow(a: Activity, p: com.android.billingclient.api.BillingFlowParams) = TODO()
    override fun showInAppMessages(a: Activity, p: com.android.billingclient.api.InAppMessageParams, l: com.android.billingclient.api.InAppMessageResponseListener) = TODO()
    override fun consumeAsync(p: com.android.billingclient.api.ConsumeParams, l: com.android.billingclient.api.ConsumeResponseListener) = TODO()
    override fun endConnection() = TODO()
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: com.android.billingclient.api.PriceChangeFlowParams, l: com.android.billingclient.api.PriceChangeConfirmationListener) = TODO()
    override fun queryProductDetailsAsync(p: com.android.billingclient.api.QueryProductDetailsParams, l: com.android.billingclient.api.ProductDetailsResponseListener) = TODO()
    override fun queryPurchaseHistoryAsync(p: com.android.billingclient.api.QueryPurchaseHistoryParams, l: com.android.billingclient.api.PurchaseHistoryResponseListener) = TODO()
    override fun queryPurchaseHistoryAsync(t: String, l: com.android.billingclient.api.PurchaseHistoryResponseListener) = TODO()
    override fun querySkuDetailsAsync(p: com.android.billingclient.api.SkuDetailsParams, l: com.android.billingclient.api.SkuDetailsResponseListener) = TODO()

    /** Puts this client in the BillingManager the activity holds (in the field `field`). */
    fun into(holder: Any, field: String = "billingManager") {
        val manager = holder.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(holder)
        BillingManager::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(manager, this)
        BillingManager::class.java.getDeclaredField("purchasePlans").apply { isAccessible = true }.set(manager, PlanList(this))
    }
}
