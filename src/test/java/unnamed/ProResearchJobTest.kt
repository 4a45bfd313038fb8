/*
 * Robolectric tests of the research page, opened from the main screen's nav_pro_research item
 * after the stored plan is set. With ProPlus, the report titles are listed newest first. With
 * Basic or Pro, the page shows a status text and no rows, and its action starts the plans flow,
 * FlowActivity with type 8.
 */
package unnamed

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProResearchJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * Starts the main screen and taps the research item, returning that activity.
     */
    private fun openResearch(): MainActivity = MainScreen.start().also { MainScreen.tap(it, R.id.nav_pro_research) }

    /**
     * Reads each child of page_items in order and takes its item_title text; an empty container
     * gives an empty list.
     */
    private fun rows(main: MainActivity): List<String> {
        val items = main.findViewById<LinearLayout>(R.id.page_items)
        return (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString() }
    }

    @Test
    fun proPlusSeesTheResearchReportsNewestFirst() {
        AppPrefs.getInstance().setCurrentPlan(PlanTier.ProPlus) // test code only: the plan a purchase stores
        val main = openResearch()
        // Waits for the first row, since the reports may arrive after the page opens.
        until { rows(main).isNotEmpty() }
        assertTrue(MainScreen.shown(main) is MessariFragment)
        // The expected order is the list's order, which the research route sorts by publish date,
        // newest first.
        assertEquals(listOf("Layer-2 fees after the upgrade", "Miners' revenue after the halving", "Stablecoin supply by chain"), rows(main))
    }

    @Test
    fun otherPlansGetTheOfferOfThePlansInstead() {
        // Both plans below ProPlus must get the same offer, checked in one loop.
        for (plan in listOf(PlanTier.Basic, PlanTier.Pro)) {
            AppPrefs.getInstance().setCurrentPlan(plan)
            val main = openResearch()
            assertTrue(MainScreen.shown(main) is ProResearchFragment)
            assertEquals(main.getString(R.string.research_pro_plus_only), main.findViewById<TextView>(R.id.page_status).text)
            assertTrue(rows(main).isEmpty())
            main.findViewById<Button>(R.id.page_action).performClick()
            // The last intent the main activity started must be the plans flow with type 8.
            val plans = MainScreen.started(main).last()
            assertEquals(FlowActivity::class.java.name, plans.component!!.className)
            assertEquals(8, plans.getIntExtra("type", 0))
        }
    }
}
