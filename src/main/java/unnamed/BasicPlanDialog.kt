/*
 * The plans table's dialog for the free plan: what it offers of each feature of the table, from the
 * plan's definition.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.oblabex.cryptocyrrency.R

class BasicPlanDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.basic)
            .setMessage(PlanFeatureItem.summary(BasicPlan()))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        fun show(manager: FragmentManager) {
            BasicPlanDialog().show(manager, "basicPlan")
        }
    }
}
