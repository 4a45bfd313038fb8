package unnamed

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlanRulesTest {

    @Before
    fun freshPrefs() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val prefs = module { single { AppPrefs(app.getSharedPreferences("billing_test", Context.MODE_PRIVATE)) } }
        if (GlobalContext.getOrNull() == null) startKoin { modules(prefs) } else loadKoinModules(prefs)
        Prefs.init(app)
    }

    @Test
    fun freeUserGetsFreeLimitsAndAds() {
        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
        assertFalse(PlanLimits.isAdFree())
        assertFalse(PlanLimits.isUnlimited())
        assertEquals(listOf(5, 1, 1, 5), limits())
        assertTrue(BillingUtils.isFreeUser() && BillingUtils.shouldShowProInvite() && !BillingUtils.hasProAccess())
    }

    @Test
    fun storedPlanLiftsTheLimitsItPaysFor() {
        AppPrefs.getInstance().setCurrentPlan(PlanTier.RemoveAds)
        assertTrue(PlanLimits.isAdFree())
        assertEquals(listOf(5, 1, 1, 5), limits())
        assertTrue(BillingUtils.isFreeUser())

        AppPrefs.getInstance().setCurrentPlan(PlanTier.ProMinus25)
        assertTrue(PlanLimits.isAdFree() && PlanLimits.isUnlimited())
        assertEquals(listOf(100, Int.MAX_VALUE, Int.MAX_VALUE, 13), limits())
        assertTrue(BillingUtils.isPremium() && !BillingUtils.isHighestPlan() && !BillingUtils.isUpgradeEnabled())

        AppPrefs.getInstance().setCurrentPlan(PlanTier.ProPlusYearly)
        assertTrue(BillingUtils.isHighestPlan() && BillingUtils.isUpgradeEnabled() && !BillingUtils.isPremium())
    }

    private fun limits() = listOf(
        PlanLimits.getAlertLimit(), PlanLimits.getMaxWallets(), PlanLimits.getMaxConnections(), PlanLimits.getMaxCoins()
    )
}
