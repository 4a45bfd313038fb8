/*
 * The settings screen (FlowActivity type 2): theme, home screen and news notifications are
 * changed here and take effect at once or at MainActivity's next start; upgrading and the ad
 * preferences go back to MainActivity with result 101 (its pro pop-up) or 102 (its ad banner
 * set up again); the terms and privacy dialog opens on top.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.oblabex.cryptocyrrency.R

class SettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = ListPage(view)
        page.setTitle(getString(R.string.menu_entry_settings))
        page.setStatus(null)
        val themes = intArrayOf(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES)
        val themeNames = arrayOf(getString(R.string.theme_system), getString(R.string.theme_day), getString(R.string.theme_night))
        page.addRow(getString(R.string.settings_theme), themeNames[themes.indexOf(nightMode()).coerceAtLeast(0)]) {
            choose(R.string.settings_theme, themeNames, themes.indexOf(nightMode())) {
                Prefs.putInt(SettingKey.NightMode.key, themes[it])
                AppCompatDelegate.setDefaultNightMode(themes[it])
            }
        }
        val homes = arrayOf(R.string.full_list, R.string.portfolio, R.string.alerts, R.string.professional_research,
            R.string.menu_entry_news, R.string.menu_entry_converter, R.string.menu_entry_market_analysis).map { getString(it) }.toTypedArray()
        page.addRow(getString(R.string.settings_home_screen), homes[Prefs.getInt("homescreen", 0).coerceIn(0, 6)]) {
            choose(R.string.settings_home_screen, homes, Prefs.getInt("homescreen", 0)) { Prefs.putInt("homescreen", it) }
        }
        page.addRow(getString(R.string.settings_news_notifications), getString(R.string.news_notifications_desc)) { showNewsNotifications() }
        page.addRow(getString(R.string.upgrade_to_pro), "") { finishWith(101) }
        page.addRow(getString(R.string.settings_ads), "") { finishWith(102) }
        page.addRow(getString(R.string.settings_privacy), "") { PrivacyPolicyDialog().show(parentFragmentManager) }
    }

    private fun nightMode() = Prefs.getInt(SettingKey.NightMode.key, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun choose(title: Int, names: Array<String>, selected: Int, onChosen: (Int) -> Unit) {
        AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle)
            .setTitle(title)
            .setSingleChoiceItems(names, selected) { dialog, which ->
                onChosen(which)
                dialog.dismiss()
            }
            .show()
    }

    /** Frequency 0, 1 or 2 (2 h, 8 h, a day) while news is on; 3 while it is off. */
    private fun showNewsNotifications() {
        val frequency = Prefs.getInt(SettingKey.NewsNotifyFrequency.key, 2)
        // the choice the screen shows checked, which switching news back on stores
        var checked = if (frequency == 3) 2 else frequency
        val item = SettingItemFragment.SettingItem(
            initialState = frequency != 3,
            title = getString(R.string.settings_news_notifications),
            description = getString(R.string.news_notifications_desc),
            enableTitle = getString(R.string.enable_news_notifications),
            defaultSelectedChoice = checked,
            titleOfSingleChoice = getString(R.string.news_frequency),
            listOfChoices = listOf(getString(R.string.every_2_hours), getString(R.string.every_8_hours), getString(R.string.daily)),
            listOfDescChoices = listOf("", "", ""),
            onSingleChoiceSelected = { _, index ->
                checked = index
                if (Prefs.getInt(SettingKey.NewsNotifyFrequency.key, 2) != 3) setNewsFrequency(index)
            },
            onCheckedChanged = { enabled, _ -> setNewsFrequency(if (enabled) checked else 3) }
        )
        SettingItemFragment.show(requireActivity(), item, ScreenTag.NewsNotifications)
    }

    private fun setNewsFrequency(frequency: Int) {
        ChainUiUtils.unsubscribeNewsForCoin(RegionProvider().region)
        Prefs.putInt(SettingKey.NewsNotifyFrequency.key, frequency)
        ChainUiUtils.subscribeNewsByFrequency(frequency)
    }

    private fun finishWith(resultCode: Int) {
        requireActivity().setResult(resultCode)
        requireActivity().finish()
    }

    companion object {
        /** The hours each chart timescale covers, by timescale index: 1h, 1d, 7d, 1m, 6m, 1y, 3y, 5y. */
        @JvmField
        val hoursPerTimescale = longArrayOf(1, 24, 168, 720, 4380, 8760, 26280, 43800)
    }
}
