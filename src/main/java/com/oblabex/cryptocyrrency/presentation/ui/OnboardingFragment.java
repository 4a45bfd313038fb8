/*
 * Builds one onboarding page from the OnboardingStep in its arguments, wires its buttons to the
 * host OnboardingActivity and reports taps to Analytics. onCreateView sets the text, images,
 * indicator and visibility for the step and picks the event names the tap handlers log later. A
 * day/night switch is bound when the view is created and again on each resume. Toggling it stores
 * the chosen mode in Prefs and applies it locally, while a long press resets the mode to
 * follow-system. currentNightMode holds the stored mode between these handlers.
 */
package com.oblabex.cryptocyrrency.presentation.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.oblabex.cryptocyrrency.R;

import unnamed.ScreenName;
import unnamed.OnboardingEvent;
import unnamed.BaseFragment;
import unnamed.SettingKey;
import unnamed.Prefs;
import unnamed.Analytics;

public class OnboardingFragment extends BaseFragment {
    private ImageView nextButton;
    private TextView getStartedButton;
    private SwitchCompat themeSwitch;
    /**
     * Loaded from Prefs each time the switch is bound. Both theme handlers compare against it so
     * they can skip writes that would not change the mode.
     */
    private int currentNightMode;
    /**
     * These stay empty until onCreateView matches a step. skipEventName also stays empty on the
     * WIDGETS page, whose skip button is hidden.
     */
    private String logoEventName = "", imageEventName = "", nextEventName = "",
            textEventName = "", skipEventName = "", longPressEventName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(ScreenName.OnBoarding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding, container, false);
        // The page is filled in only when the fragment is attached and its arguments carry a valid
        // step. Otherwise the inflated layout is returned with no text and no listeners.
        OnboardingActivity ctx = (OnboardingActivity) getActivity();

        if (getArguments() != null && getArguments().containsKey("FRAGMENT_TYPE") && getArguments().getSerializable(
                "FRAGMENT_TYPE") instanceof OnboardingStep && ctx != null) {
            ImageView mLogo = v.findViewById(R.id.logo);
            TextView mTitle = v.findViewById(R.id.title_text);
            TextView mDetail = v.findViewById(R.id.detail_text);
            ImageView mImage = v.findViewById(R.id.background_object_image);
            TextView mSkip = v.findViewById(R.id.skip);
            ImageView mPageIndicator = v.findViewById(R.id.page_indicator);
            ImageView mArrow = v.findViewById(R.id.arrow);
            nextButton = v.findViewById(R.id.next_slide_button);
            getStartedButton = v.findViewById(R.id.get_started_button);
            themeSwitch = v.findViewById(R.id.theme_switch);
            // Called after themeSwitch is found, because bindThemeSwitch returns early while the
            // field is null.
            bindThemeSwitch();
            mLogo.setOnClickListener(this::logLogoClick);
            mImage.setOnClickListener(this::logImageClick);
            // A touch listener is used because setupPageControls later puts its own navigation
            // click listener on nextButton, and a view keeps only one click listener.
            nextButton.setOnTouchListener(this::logNextTouch);
            mTitle.setOnClickListener(this::logTitleClick);
            mDetail.setOnClickListener(this::logDetailClick);
            // Onboarding is finished first, so the activity is already finishing when the skip
            // event is logged.
            mSkip.setOnClickListener(skip -> skipOnboarding(ctx, skip));
            OnboardingStep step = (OnboardingStep) getArguments().getSerializable("FRAGMENT_TYPE");

            // Every case follows the same shape. Only SELECT_THEME shows the arrow, and only
            // WIDGETS hides skip and leaves skipEventName unset.
            switch (step) {
                case SELECT_THEME:
                    mTitle.setText(getString(R.string.select_theme));
                    mDetail.setText(getString(R.string.choose_day_or_night_mode));
                    mImage.setImageResource(R.drawable.onboarding_object_1);
                    // Must run after nextButton and getStartedButton are looked up above, since it
                    // sets their listeners and visibility.
                    setupPageControls(step);
                    mSkip.setVisibility(View.VISIBLE);
                    mPageIndicator.setImageResource(R.drawable.onboarding_indicator_1);
                    mArrow.setVisibility(View.VISIBLE);
                    logoEventName = "onboarding_screen_theme_logo";
                    imageEventName = "onboarding_screen_theme_image";
                    nextEventName = "onboarding_screen_theme_next";
                    textEventName = "onboarding_screen_theme_text";
                    skipEventName = "onboarding_screen_theme_skip";
                    longPressEventName = "onboarding_screen_theme_longpress";
                    break;

                case ALERTS:
                    mTitle.setText(getString(R.string.alerts));
                    mDetail.setText(getString(R.string.stay_top_of_the_market));
                    mImage.setImageResource(R.drawable.onboarding_object_2);
                    setupPageControls(step);
                    mSkip.setVisibility(View.VISIBLE);
                    mPageIndicator.setImageResource(R.drawable.onboarding_indicator_2);
                    mArrow.setVisibility(View.GONE);
                    logoEventName = "onboarding_screen_alerts_logo";
                    imageEventName = "onboarding_screen_alerts_image";
                    nextEventName = "onboarding_screen_alerts_next";
                    textEventName = "onboarding_screen_alerts_text";
                    skipEventName = "onboarding_screen_alerts_skip";
                    longPressEventName = "onboarding_screen_alerts_longpress";
                    break;

                case PORTFOLIO:
                    mTitle.setText(getString(R.string.portfolio));
                    mDetail.setText(getString(R.string.track_your_external_wallet_balances));
                    mImage.setImageResource(R.drawable.onboarding_object_3);
                    setupPageControls(step);
                    mSkip.setVisibility(View.VISIBLE);
                    mPageIndicator.setImageResource(R.drawable.onboarding_indicator_3);
                    mArrow.setVisibility(View.GONE);
                    logoEventName = "onboarding_screen_portfolio_logo";
                    imageEventName = "onboarding_screen_portfolio_image";
                    nextEventName = "onboarding_screen_portfolio_next";
                    textEventName = "onboarding_screen_portfolio_text";
                    skipEventName = "onboarding_screen_portfolio_skip";
                    longPressEventName = "onboarding_screen_portfolio_longpress";
                    break;

                case WIDGETS:
                    mTitle.setText(getString(R.string.widgets));
                    mDetail.setText(getString(R.string.create_customized_homescreens));
                    mImage.setImageResource(R.drawable.onboarding_object_4);
                    setupPageControls(step);
                    mSkip.setVisibility(View.GONE);
                    mPageIndicator.setImageResource(R.drawable.onboarding_indicator_4);
                    mArrow.setVisibility(View.GONE);
                    logoEventName = "onboarding_screen_widgets_logo";
                    imageEventName = "onboarding_screen_widgets_image";
                    nextEventName = "onboarding_screen_widgets_next";
                    textEventName = "onboarding_screen_widgets_text";
                    longPressEventName = "onboarding_screen_widgets_longpress";
                    break;
            }
        }

        return v;
    }

    private void logLogoClick(View v) {
        Analytics.logCustomEvent(logoEventName);
    }

    private void logImageClick(View v) {
        Analytics.logCustomEvent(imageEventName);
    }

    /**
     * Returning false lets the touch go on to the click listener set in setupPageControls. Only
     * the up event is logged, so one tap logs once.
     */
    private boolean logNextTouch(View v, MotionEvent m) {
        if (m.getActionMasked() == MotionEvent.ACTION_UP) {
            Analytics.logCustomEvent(nextEventName);
        }
        return false;
    }

    private void logTitleClick(View v) {
        Analytics.logCustomEvent(textEventName);
    }

    private void logDetailClick(View v) {
        Analytics.logCustomEvent(textEventName);
    }

    private void skipOnboarding(OnboardingActivity ctx, View skip) {
        ctx.finishOnboarding();
        Analytics.logCustomEvent(skipEventName);
    }

    /**
     * Returning true consumes the long press, so releasing the finger does not also toggle the
     * switch. If the mode is already follow-system, nothing is stored and only the event is
     * logged.
     */
    private boolean onThemeLongPress(OnboardingActivity ctx, View v) {
        if (currentNightMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            Prefs.putInt(SettingKey.NightMode.getKey(), AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            currentNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            // Follow-system shows the system configuration: the switch is on when the system is in
            // day mode. The switch is still pressed by the long press, so it is released first, or
            // onThemeSwitchChanged would take the change for the user's toggle.
            ctx.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            themeSwitch.setPressed(false);
            // Resources.getSystem() gives the device configuration, which the activity's local
            // night mode does not override.
            themeSwitch.setChecked((Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO);
        }

        Analytics.logCustomEvent(longPressEventName);
        return true;
    }

    // The switch is on for day mode and off for night mode.
    private void onThemeSwitchChanged(OnboardingActivity ctx, CompoundButton v, boolean isChecked) {
        // Programmatic setChecked calls, from bindThemeSwitch or onThemeLongPress, arrive
        // unpressed and are ignored here. Only a real toggle by the user gets through.
        if (!v.isPressed()) {
            return;
        }

        if (isChecked) {
            // currentNightMode is not changed in this method, so the comparison is against the
            // mode read at the last bind or set by the last long press. For example, if the stored
            // mode is NO and the user checks the switch, nothing is written.
            if (currentNightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                Prefs.putInt(SettingKey.NightMode.getKey(), AppCompatDelegate.MODE_NIGHT_NO);
                ctx.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else {
            if (currentNightMode != AppCompatDelegate.MODE_NIGHT_YES) {
                Prefs.putInt(SettingKey.NightMode.getKey(), AppCompatDelegate.MODE_NIGHT_YES);
                ctx.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
    }

    /**
     * Reads the activity again; if it is detached, both buttons keep their layout visibility and
     * get no listeners. Only WIDGETS is treated as the last page.
     */
    private void setupPageControls(OnboardingStep step) {
        OnboardingActivity ctx = (OnboardingActivity) getActivity();

        if (ctx == null) {
            return;
        }

        if (step == OnboardingStep.WIDGETS) {
            getStartedButton.setOnClickListener(b -> {
                ctx.finishOnboarding();
                Analytics.logEvent(OnboardingEvent.ScreenWidgetGetStarted);
            });

            nextButton.setVisibility(View.GONE);
            getStartedButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setOnClickListener(b -> ctx.goToNextPage());
            nextButton.setVisibility(View.VISIBLE);
            getStartedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onCreateView and from every onResume, re-reading Prefs each time, so the switch
     * shows the latest stored mode.
     */
    private void bindThemeSwitch() {
        final OnboardingActivity ctx = (OnboardingActivity) getActivity();

        if (ctx == null || themeSwitch == null) {
            return;
        }

        // With no saved mode the default is MODE_NIGHT_FOLLOW_SYSTEM, so the switch follows the current configuration (on in day mode).
        currentNightMode = Prefs.getInt(SettingKey.NightMode.getKey(), AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Any stored value other than the three handled modes leaves this false, which shows the
        // switch off.
        boolean isDayModeOn = false;

        if (currentNightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            isDayModeOn = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
        } else if (currentNightMode == AppCompatDelegate.MODE_NIGHT_NO) {
            isDayModeOn = true;
        } else if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            isDayModeOn = false;
        }

        // On a rebind the earlier listener is still attached during this call. It ignores the
        // change because the switch is not pressed.
        themeSwitch.setChecked(isDayModeOn);
        // Skips the thumb animation, so the switch appears already in its position.
        themeSwitch.jumpDrawablesToCurrentState();
        themeSwitch.setOnCheckedChangeListener(
                (c, isChecked) -> onThemeSwitchChanged(ctx, c, isChecked));
        themeSwitch.setOnLongClickListener(v -> onThemeLongPress(ctx, v));
    }

    @Override
    public void onResume() {
        super.onResume();
        bindThemeSwitch();
    }

    /**
     * The order matches the page order OnboardingActivity adds to the pager.
     */
    public enum OnboardingStep {
        SELECT_THEME, ALERTS, PORTFOLIO, WIDGETS,
    }
}
