/*
 * Opens a FeatureDialog for each row of PlanFeatureItem.rows, built from the row's section by
 * ComparePlansCardBuilder. Each dialog must show the row's title and a description list with at
 * least one entry. Tapping its Pro Plus card must reach the listener, so the final count requires
 * one ProPlus callback per row.
 */
package unnamed

import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.oblabex.cryptocyrrency.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PlanFeatureDialogTest {

    @Test
    fun everyFeatureRowOfThePlansTableOpensItsFeatureDialog() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val builder = ComparePlansCardBuilder().setActivity(activity)
        val tapped = mutableListOf<FeatureDialog.PurchaseCardType>()
        val listener = object : FeatureDialog.PurchaseCardClickListener {
            override fun onCardClick(cardType: FeatureDialog.PurchaseCardType) {
                tapped += cardType
            }
        }
        PlanFeatureItem.rows.forEach { row ->
            FeatureDialog(activity, builder.buildPlanCard(row.section, null, false), listener).show()
            // Idling the main looper lets show() finish before the latest dialog is fetched.
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
            assertEquals(activity.getString(row.title), dialog.findViewById<TextView>(R.id.titleText)!!.text.toString())
            assertTrue(dialog.findViewById<ListView>(R.id.featureDescList)!!.adapter.count > 0)
            dialog.findViewById<android.view.View>(R.id.proPlusCard)!!.performClick()
            // Each dialog is dismissed before the next row opens its own.
            dialog.dismiss()
        }
        // The number of ProPlus taps must equal the number of rows, one per dialog.
        assertEquals(PlanFeatureItem.rows.size, tapped.count { it == FeatureDialog.PurchaseCardType.ProPlus })
    }
}
