package unnamed

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ProResearchJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    private fun openResearch(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_pro_research, 0)
        drawer.closeDrawer(GravityCompat.START, false) // the screen opens once the drawer has closed
        ShadowLooper.idleMainLooper()
        return main
    }

    private fun rows(main: MainActivity): List<String> {
        val items = main.findViewById<LinearLayout>(R.id.page_items)
        return (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString() }
    }

    @Test
    fun proPlusSeesTheResearchReportsNewestFirst() {
        AppPrefs.getInstance().setCurrentPlan(PlanTier.ProPlus) // test code only: the plan a purchase stores
        val main = openResearch()
        val end = System.currentTimeMillis() + 10_000
        while (rows(main).isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) is MessariFragment)
        assertEquals(listOf("Layer-2 fees after the upgrade", "Miners' revenue after the halving", "Stablecoin supply by chain"), rows(main))
    }

    @Test
    fun otherPlansGetTheOfferOfThePlansInstead() {
        for (plan in listOf(PlanTier.Basic, PlanTier.Pro)) {
            AppPrefs.getInstance().setCurrentPlan(plan)
            val main = openResearch()
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) is ProResearchFragment)
            assertEquals(main.getString(R.string.research_pro_plus_only), main.findViewById<TextView>(R.id.page_status).text)
            assertTrue(rows(main).isEmpty())
            main.findViewById<Button>(R.id.page_action).performClick()
            val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
            val plans = started.lastOrNull { it.component != null } ?: throw AssertionError("$plan: $started")
            assertEquals(FlowActivity::class.java.name, plans.component!!.className)
            assertEquals(8, plans.getIntExtra("type", 0))
        }
    }
}
