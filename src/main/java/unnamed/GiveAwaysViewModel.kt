/*
 * The giveaways tab's list: every giveaway with this device's saved and entered state, from the
 * app's server; refreshGiveaways loads it again.
 */
package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class GiveAwaysViewModel(private val dm: DataManager) : AppViewModel() {

    var giveaways by mutableStateOf(listOf<GiveawayItem>())
        private set

    init {
        refreshGiveaways()
    }

    fun refreshGiveaways() = request {
        giveaways = dm.giveawayRepo.fetchStatus(dm.getUserProfile().deviceId).items
    }
}
