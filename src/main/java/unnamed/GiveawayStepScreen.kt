/*
 * A step of taking part in a giveaway, drawn by Content on the giveaway's page.
 */
package unnamed

import androidx.compose.runtime.Composable

interface GiveawayStepScreen {
    @Composable
    fun Content()
}
