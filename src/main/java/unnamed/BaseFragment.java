/*
 * Base of the app's fragments. A fragment names its screen with setScreenName; the screen view is
 * reported each time the fragment resumes, and trackEvent and createEvent carry the screen name
 * with the event. isNightMode tells whether the night theme is showing. onScreenShown runs each time
 * the fragment resumes (after the screen view is reported): screens start their refreshes there.
 * showLoading shows a spinner over the screen for the given seconds (while a purchase sheet opens);
 * closeScreen leaves the screen, back to the previous one or out of its activity.
 */
package unnamed;

import android.app.Dialog;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.TimeUnit;

public class BaseFragment extends Fragment {
    private ScreenName screenName;
    private Dialog loadingDialog;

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

    public void showLoading(long seconds) {
        ProgressBar spinner = new ProgressBar(requireContext());
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        spinner.setPadding(0, padding, 0, padding);
        Dialog dialog = new AlertDialog.Builder(requireContext()).setView(spinner).setCancelable(false).show();
        loadingDialog = dialog;
        spinner.postDelayed(dialog::dismiss, TimeUnit.SECONDS.toMillis(seconds));
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    public void closeScreen() {
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            requireActivity().finish();
        }
    }
}
