/*
 * Runs a two-destination Compose navigation graph ("Main" and "Partners") for picking benefit
 * filters and hands the chosen filter back to the caller. Both screens share one view model from
 * Koin. onStart copies the incoming filter from the intent into that view model. The "Main"
 * screen's completion callback calls finishWithFilter, which builds the options from the same view
 * model and returns them under the same extra key.
 */
package com.oblabex.cryptocyrrency.presentation.ui.benefits.filter

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.common.core.model.benefits.FilterOptionsItem
import unnamed.BaseComposeActivity
import unnamed.FilterBenefitsViewModel as BenefitsFilterViewModel
import unnamed.HomeBenefitFilterScreen
import unnamed.KoinUtils
import unnamed.PartnersFilterScreen

class BenefitsFilterActivity : BaseComposeActivity() {

    /**
     * Resolved once per activity instance, so both destinations read and change the same filter
     * state.
     */
    private val viewModel: BenefitsFilterViewModel = KoinUtils.get(BenefitsFilterViewModel::class.java)

    companion object

    @Composable
    override fun Content() {
        rememberNavController().run {
            NavHost(navController = this, startDestination = "Main") {
                composable(route = "Main") {
                    // The trailing lambda is the screen's completion callback; the nav controller
                    // (this@run) is passed in as well.
                    HomeBenefitFilterScreen(viewModel, this@BenefitsFilterActivity, this@run) {
                        finishWithFilter()
                    }.Content()
                }

                composable(route = "Partners") {
                    PartnersFilterScreen(viewModel, this@BenefitsFilterActivity, this@run).Content()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so this reassigns the launch filter
        // every time; without the extra, the current filterOptions stay as they are.
        intent?.getParcelableExtra<FilterOptionsItem>("filter_Item_Key")?.let {
            viewModel.filterOptions = it
        }
    }

    // Returns the chosen filter to the caller and closes the screen.
    private fun finishWithFilter() {
        val result = viewModel.buildFilterOptions()

        val intent = Intent()
        // Uses the same key as the input extra, so the caller reads the result the way it passed
        // the filter in.
        intent.putExtra("filter_Item_Key", result)
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

}
