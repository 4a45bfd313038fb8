/*
 * Shows a partner filter screen with a back-arrow header, then a rounded list holding one "all"
 * switch followed by one switch per item in vm.partners. Each switch has its own remembered state,
 * which a LaunchedEffect copies from the view model after composition and again when its keys
 * change. Toggling a partner row sets isSelected on the FilterPlanItem in vm.partners, marks the
 * filter unapplied and recomputes vm.allSelected. Toggling the "all" row stores vm.allSelected and
 * then calls applyAllSelectedState. The view model and its partner items are the state that both
 * kinds of row read and change.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblabex.cryptocyrrency.R
import androidx.navigation.NavHostController

class PartnersFilterScreen(
    val vm: FilterBenefitsViewModel,
    override val activity: BaseActivity,
    override val navController: NavHostController
) : FilterScreen {

    @Composable
    fun AllPartnersFilterOption() {
        // The item is not remembered, so it is built again on every recomposition and seeded from
        // the current vm.allSelected.
        val allPartnersFilterPlanItem = FilterPlanItem(stringResource(R.string.all), isSelected = vm.allSelected)
        // Remember whether the "all partners" item is switched on
        var allSelected  by remember { mutableStateOf(false) }

        // Whenever the all-partners flag or the partner list changes, update allSelected flag
        LaunchedEffect(vm.allSelected, vm.partners) {
            // This reads the item built in the same composition, so it copies the value
            // vm.allSelected had at that time.
            allSelected = allPartnersFilterPlanItem.isSelected
        }

        // Toggling updates the item, the view model's all-partners flag and the partner list
        FilterSwitchOption(allPartnersFilterPlanItem.title, allSelected) { isChecked ->
            allSelected = isChecked
            // The write lasts only until the next recomposition builds a new item.
            allPartnersFilterPlanItem.isSelected = isChecked
            // The flag is stored before applyAllSelectedState runs, and the filter is marked
            // unapplied in between.
            vm.allSelected = isChecked
            vm.filterApplied.set(false)
            vm.applyAllSelectedState()
        }
    }
    @Composable
    private fun HeaderView() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping the arrow calls navigateBack.
            Icon(
                painter = painterResource(R.drawable.ic_back_arrow),
                contentDescription = "Close",
                modifier = Modifier.clickable { navigateBack() },
                tint = colorResource(R.color.colorText)
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = stringResource(R.string.benefit_partners),
                color = colorResource(R.color.colorText),
                fontWeight = FontWeight.Bold
            )
        }
    }
    @Composable
    fun FilterPartnerOption(filterPlanItem: FilterPlanItem) {
        // The switch shows false on the first frame, until the effect below copies in the
        // partner's stored value.
        var partnerSelected  by remember { mutableStateOf(false) }
        // The item must be in vm.partners, because indexOf returns -1 when there is no match and
        // the lookup on the next line then throws. If several items are equal, the first match is
        // used.
        val index = vm.partners.indexOf(filterPlanItem)
        val currentPartnerSelected = vm.partners[index].isSelected

        // Whenever the partner list changes, update partnerSelected flag
        LaunchedEffect(vm.partners) {
            // The effect runs again only when vm.partners changes as a key, not when only an
            // item's isSelected changes.
            partnerSelected = currentPartnerSelected
        }
        FilterSwitchOption(filterPlanItem.title, partnerSelected) { isChecked ->
            partnerSelected = isChecked
            // This changes the item held in vm.partners, so checkAllSelected sees the new value.
            filterPlanItem.isSelected = isChecked
            // As with the "all" toggle, any change marks the filter as not applied.
            vm.filterApplied.set(false)

            // Whenever the partner list changes in this screen,
            // automatically change the all-partners filter option
            vm.allSelected = vm.checkAllSelected()
        }
    }

    @Composable
    private fun PartnersView() {
        // The spacer is drawn even when the list is empty, so the gap under the header stays.
        Spacer(Modifier.height(8.dp))
        // With no partners, the "all" row is hidden as well.
        if (vm.partners.isEmpty()) {
            return
        }
        Surface(
            shape = RoundedCornerShape(20.dp),
            color =  colorResource(R.color.background_dark),
        ) {
            LazyColumn {
                item {
                    // The "all" row always comes first, above the partner rows.
                    AllPartnersFilterOption()
                }
                // No key is given, so rows are tracked by their position.
                items(vm.partners) { option ->
                    FilterPartnerOption(option)
                }
            }
        }
    }

    @Composable
    override fun Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        ) {
            HeaderView()
            Spacer(modifier = Modifier.height(20.dp))
            PartnersView()
        }
    }
}
