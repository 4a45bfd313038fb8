/*
 * Base of the app's fragments. A fragment names its screen with setScreenName; the screen view is
 * reported each time the fragment resumes (then onScreenShown runs), and trackEvent and createEvent carry the screen name
 * with the event. isNightMode tells whether the night theme is showing.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    private ScreenName screenName;

    public void setScreenName(ScreenName screenName) {
        this.screenName = screenName;
    }

    public ScreenName getScreenName() {
        return screenName;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (screenName != null) {
            Analytics.logScreenView(screenName);
        }
        onScreenShown();
    }

    /**
     * Called each time the screen comes into view (on resume); screens that refresh their data
     * when shown override it.
     */
    public void onScreenShown() {
    }

    public void logEvent(ValueProvider event) {
        Analytics.logEvent(event);
    }

    /**
     * Before a screen name is set the event goes out without one.
     */
    public void trackEvent(ValueProvider event) {
        if (screenName == null) {
            Analytics.logEvent(event);
        } else {
            Analytics.INSTANCE.logScreenEvent(event, screenName);
        }
    }

    public AnalyticsEvent createEvent() {
        AnalyticsEvent event = new AnalyticsEvent();
        if (screenName != null) {
            event.putString(AnalyticsParam.FirebaseScreenName, screenName.getValue());
        }
        return event;
    }

    public boolean isNightMode() {
        return ThemeMode.fromActivity(requireContext()) == ThemeMode.Night;
    }
}
