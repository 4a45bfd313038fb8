/*
 * Shows a giveaway's details as a top bar over a body drawn by GiveAwayNotificationsViewState for
 * the current participation step. onStart loads the giveaway into the Koin-provided view model,
 * either from a serialized item extra or by an "id" string. Back presses first ask the view model
 * for a participation step to move to, and leave the screen only when it returns none. The save
 * toggle in the bar appears only during the Participate step and flips the item's saved flag
 * through the view model.
 */
package com.oblabex.cryptocyrrency.presentation.ui.benefits.giveaway.details

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.oblabex.cryptocyrrency.R
import unnamed.BaseComposeActivity
import unnamed.GiveawayItem
import unnamed.GiveAwayNotificationsViewState
import unnamed.GiveawayBenefitDetailsViewModel as GiveawayDetailsViewModel
import unnamed.ParticipationState as GiveawayStep
import unnamed.KoinUtils

class GiveawayDetailsActivity : BaseComposeActivity() {

    private val viewModel: GiveawayDetailsViewModel = KoinUtils.get(GiveawayDetailsViewModel::class.java)

    /**
     * Built on first use from Content, because it needs the activity itself as well as the view
     * model.
     */
    private val presenter by lazy {
        GiveAwayNotificationsViewState(viewModel, this)
    }

    companion object {}

    override fun onStart() {
        super.onStart()
        // The serialized item takes precedence over the id. With neither extra, nothing is loaded.
        // Because this is in onStart, the load repeats whenever the activity becomes visible
        // again.
        if (intent.getSerializableExtra("GiveAwayItem") != null) {
            val item = intent.getSerializableExtra("GiveAwayItem") as GiveawayItem
            viewModel.loadItem(item)
        } else if (intent.getStringExtra("id") != null) {
            viewModel.loadGiveaway(giveawayId = intent.getStringExtra("id")!!)
        }
    }

    @Composable
    override fun Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            BarView()
            // The presenter receives the current step and draws the matching content.
            presenter.Content(viewModel.getParticipationState())
        }
    }

    @Composable
    private fun BarView() {
        TopAppBar(backgroundColor = colorResource(R.color.pure_white_mode)) {
            IconButton(onClick = {
                onBackPressed()
            }) {
                // In dark mode the white back arrow is used so it stays visible.
                val icon = if (this@GiveawayDetailsActivity.isDarkMode()) R.drawable.back_ic_white else R.drawable.ic_back_arrow
                Image(painter = painterResource(id = icon), contentDescription = "")
            }
            // The saved icon wins over the theme icons; for example, a saved item in dark mode
            // shows saved_ic, not fav_dark_ic.
            val res = when {
                viewModel.isSaved() -> R.drawable.saved_ic
                isDarkMode() -> R.drawable.fav_dark_ic
                else -> R.drawable.fav_light_ic
            }
            // The icon is shown only when isParticipate() is true, which is the Participate step
            // alone.
            if (isParticipate()) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                    Image(
                        painter = painterResource(id = res),
                        contentDescription = "",
                        modifier = Modifier
                            .width(20.dp)
                            .height(20.dp)
                            .clickable { onActionClick() })
                }
            }
        }
    }

    // Toggles the saved state of the current giveaway.
    private fun onActionClick() {
        // Requires giveawayItem to be loaded; the !! throws NullPointerException if it is still
        // null.
        when (viewModel.giveawayItem!!.saved) {
            true -> viewModel.unsave()
            false -> viewModel.save()
        }
    }

    override fun onBackPressed() {
        // When resolveParticipation returns a step, the screen stays open and switches to that
        // step. When it returns null, the default back handling runs.
        val action = viewModel.resolveParticipation() ?: return super.onBackPressed()
        viewModel.setParticipationState(action)
    }

    /**
     * The when covers all four steps, so adding a step to the enum forces this mapping to be
     * updated.
     */
    private fun isParticipate() =
        when (viewModel.getParticipationState()) {
            GiveawayStep.EmailAddress -> false
            GiveawayStep.Participate -> true
            GiveawayStep.Done -> false
            GiveawayStep.Subscribe -> false
        }
}
