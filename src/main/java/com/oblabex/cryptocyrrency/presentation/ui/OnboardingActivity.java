/*
 * Runs a four-page swipeable onboarding flow and starts a coin-list fetch in the background.
 * onCreate builds one OnboardingFragment per step, hands the list to the pager adapter and
 * installs a slide-and-fade transformer. The fragments call back into goToNextPage and
 * finishOnboarding to move through the flow. When the device is connected, the price-list request
 * is posted to the main thread, submitted to the background executor, and enqueued with a
 * GlobalUpdateCallback that stores the result.
 */
package com.oblabex.cryptocyrrency.presentation.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager2.widget.ViewPager2;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiKeys;
import unnamed.OnboardingCompletion;
import unnamed.BackgroundExecutor;
import unnamed.MainThread;
import unnamed.AppPrefs;
import unnamed.SettingKey;
import unnamed.Prefs;
import unnamed.OnboardingPagerAdapter;
import unnamed.ChainUiUtils;
import unnamed.NetworkStatus;
import unnamed.BaseActivity;
import unnamed.UpdateDialog;

public class OnboardingActivity extends BaseActivity {
    private List<OnboardingFragment> pages = new ArrayList<>();
    private ViewPager2 pager;

    /**
     * The step goes into the arguments Bundle under "FRAGMENT_TYPE" because OnboardingFragment
     * lays out its page only when that key holds an OnboardingStep; without it the page stays
     * bare.
     */
    private OnboardingFragment createPageFragment(OnboardingFragment.OnboardingStep step) {
        OnboardingFragment f = new OnboardingFragment();
        Bundle b = new Bundle();
        b.putSerializable("FRAGMENT_TYPE", step);
        f.setArguments(b);

        return f;
    }

    private void showUpdateDialogIfNeeded() {
        if (AppPrefs.getInstance().isUpdateDialogShown()) {
            return;
        }

        new UpdateDialog().show(getSupportFragmentManager());
    }

    private void loadCoinList() {
        App.appRoot.getApi()
                .getPriceList(ApiKeys.getApiKey(), ChainUiUtils.getDisplayCurrency())
                .enqueue(new GlobalUpdateCallback(this));
    }

    /**
     * Hands the request to the background executor instead of starting the call on the thread
     * that invoked this.
     */
    private void scheduleCoinListLoad() {
        BackgroundExecutor.getInstance().submit(() -> {
            loadCoinList();
            return null;
        });
    }

    private void markOnboardingShown() {
        new OnboardingCompletion().record();
    }

    public void goToNextPage() {
        int current = pager.getCurrentItem();

        // The index is incremented before the call, so from page 0 the pager moves to 1. The last
        // page hides its next button, so this is normally reached from pages 0 to 2.
        if (current < pages.size()) {
            pager.setCurrentItem(++current);
        }
    }

    /**
     * The saved night mode is applied app-wide, defaulting to follow-system, before MainActivity
     * starts, so the new screen opens in the chosen theme. Passing 0, 0 twice suppresses both the
     * closing and the opening animation.
     */
    public void finishOnboarding() {
        markOnboardingShown();
        Prefs.setOnboardingShown(true);
        AppCompatDelegate.setDefaultNightMode(Prefs.getInt(SettingKey.NightMode.getKey(), AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(OnboardingActivity.this, MainActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it sets is in place before
        // the layout inflates.
        super.applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        pages.add(createPageFragment(OnboardingFragment.OnboardingStep.SELECT_THEME));
        pages.add(createPageFragment(OnboardingFragment.OnboardingStep.ALERTS));
        pages.add(createPageFragment(OnboardingFragment.OnboardingStep.PORTFOLIO));
        pages.add(createPageFragment(OnboardingFragment.OnboardingStep.WIDGETS));
        pager = findViewById(R.id.pager);
        pager.setUserInputEnabled(true);
        pager.setOffscreenPageLimit(1);
        // Position is in page widths from the centre. Shifting by -position times the width
        // cancels the pager's own slide, so pages stay put and cross-fade. For example, 0.25 gives
        // alpha 0.75, and 1 or more hides the page.
        pager.setPageTransformer((page, position) -> {
            if (position <= -1.0f || position >= 1.0f) {
                page.setTranslationX(page.getWidth() * position);
                page.setAlpha(0.0f);
            } else if (position == 0.0f) {
                page.setTranslationX(page.getWidth() * position);
                page.setAlpha(1.0f);
            } else {
                page.setTranslationX(page.getWidth() * -position);
                page.setAlpha(1.0f - Math.abs(position));
            }
        });
        OnboardingPagerAdapter pageAdapter = new OnboardingPagerAdapter(pages, getSupportFragmentManager(), getLifecycle());
        pager.setAdapter(pageAdapter);
        showUpdateDialogIfNeeded();

        // Posting defers the submit until the main thread has finished its current work, this
        // onCreate included.
        if (NetworkStatus.isConnected()) {
            MainThread.post(this::scheduleCoinListLoad);
        }
    }
}
