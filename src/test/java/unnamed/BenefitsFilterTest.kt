package unnamed

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.common.core.model.benefits.FilterOptionsItem
import com.oblabex.cryptocyrrency.presentation.ui.benefits.filter.BenefitsFilterActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen, so that the Apply button (kept at the bottom) covers none of the options.
@Config(qualifiers = "w400dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class BenefitsFilterTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        // The app's clients are built when the app starts, so the stand-in must run before.
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.server
        }
    }

    @Test
    fun filterChosenOnTheFilterScreenNarrowsAndOrdersTheBenefits() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), BenefitsFilterActivity::class.java)
            .putExtra("filter_Item_Key", FilterOptionsItem())
        val scenario = ActivityScenario.launchActivityForResult<BenefitsFilterActivity>(intent)
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Pro+", substring = true).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText(" Pro ", substring = true).performClick()
        compose.onNodeWithText("Expiring soon").performClick()
        compose.onNodeWithText("Apply").performClick()

        val filter = scenario.result.resultData.getParcelableExtra<FilterOptionsItem>("filter_Item_Key")!!
        assertEquals("expiring_soon", filter.order)
        assertEquals(listOf("pro"), filter.plans)

        // The benefits screen lists what the filter lets through: the Pro benefit and the one for
        // every plan (not the Pro+ one), the soonest to expire first.
        val benefits = BenefitsViewModel(KoinUtils.get(DataManager::class.java))
        benefits.filter = filter
        benefits.refresh()
        await { benefits.benefits.map { it.id } == listOf("b1", "b2") }
    }
}
