/*
 * Base of the app's activities. applyTheme, called before super.onCreate, sets the day or night
 * theme the user chose (following the system until one is chosen). Screens show their fragments
 * in the container App named, tagged by FragmentType, and report their screen view by name.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

public class BaseActivity extends AppCompatActivity {

    public void applyTheme() {
        AppCompatDelegate.setDefaultNightMode(
                Prefs.getInt(SettingKey.NightMode.getKey(), AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

    public boolean isDarkMode() {
        return ThemeMode.fromActivity(this) == ThemeMode.Night;
    }

    public void setScreenName(ScreenName screenName) {
        Analytics.logScreenView(screenName);
    }

    public Fragment findFragment(FragmentType type) {
        return getSupportFragmentManager().findFragmentByTag(type.name());
    }

    public void showFragment(Fragment fragment, FragmentType type) {
        getSupportFragmentManager().beginTransaction()
                .replace(FragmentContainer.INSTANCE.getId(), fragment, type.name())
                .commit();
    }
}
