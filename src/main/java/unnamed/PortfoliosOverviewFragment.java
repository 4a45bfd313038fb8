/*
 * Lists every stored portfolio with a combined header value and three averaged change figures. The
 * user can make a portfolio the default or, in edit mode, open its settings flow. onViewCreated
 * binds the views, draws the stored totals with updateTotalValue(0) and then calls refreshValues.
 * refreshValues refreshes each portfolio, waits for all of them and passes the earlier total to
 * onValuesLoaded, so the ticker can animate from the old value to the new one. The adapter and the
 * update methods share the cached Realm from getRealm, plus editMode, selectedPortfolioName,
 * isPortfolioVisible and changeDisplayMode. The host activity gets result 101 when the selection
 * changes and 102 when visibility is toggled.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.selrobex.blockiesview.BlockiesIconView;
import com.robinhood.ticker.TickerView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class PortfoliosOverviewFragment extends BaseFragment {
    /**
     * Read once when the fragment is constructed, so a currency changed later only shows up in a
     * new instance.
     */
    private String currencyCode = Prefs.getCurrency();
    private Realm realm;
    /**
     * Read by onBackClick, onPortfolioItemClick and the adapter's getView, so changing it only
     * through setEditMode keeps the buttons, title and rows in step.
     */
    private boolean editMode = false;
    private TextView last1hView;
    private TextView last24hView;
    private TextView last7dView;
    private TextView timeLabel;
    private ImageView visibilityIcon;
    /**
     * When false, both the header total and each row value show "---" instead of an amount.
     */
    private boolean isPortfolioVisible;
    private TickerView portfolioValueView;
    private View editModeButton;
    private View cancelEditButton;
    private TextView titleView;
    private View createPortfolioButton;
    private View priceContainer;
    private ProgressBar progressBar;
    private RelativeLayout changesContainer;
    /**
     * The row whose display name equals this gets the check mark. It stays null, and no row is
     * marked, if a wallet address is given but matches no portfolio.
     */
    private String selectedPortfolioName;
    private PortfolioAdapter adapter;
    /**
     * Starts at PERCENT and flips on each tap of changesContainer.
     */
    private ChangeDisplayMode changeDisplayMode = ChangeDisplayMode.PERCENT;

    /**
     * Fades the ticker from the gain, loss or neutral colour (picked by the sign of currentChange)
     * to endColorId over the given duration; does nothing if getActivity() yields null.
     */
    private void animateTickerColor(TickerView tickerView, long duration, int endColorId, boolean usePercentGainLoss, double currentChange) {
        if (getActivity() == null) {
            return;
        }
        int fromColor;
        if (currentChange > 0) {
            fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_gain);
        } else if (currentChange < 0) {
            fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_loss);
        } else {
            fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_base);
        }
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(tickerView, "textColor", new ArgbEvaluator(),
                fromColor, ColorUtils.getColor(getActivity(), endColorId));
        colorAnim.setDuration(duration);
        colorAnim.start();
    }

    /**
     * PERCENT shows the averages as signed percentages; FIAT converts them into currency amounts
     * of the summed invested total.
     */
    private enum ChangeDisplayMode {
        PERCENT,
        FIAT,
    }

    /**
     * Reopens the default instance whenever the cached one is missing or closed, because onDestroy
     * and onPause close it while the adapter can still query afterwards.
     */
    private Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    /**
     * Back leaves edit mode first, so only a press outside edit mode finishes the activity.
     */
    private void onBackClick(View v) {
        if (editMode) {
            setEditMode(false);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Used as the callback of the create dialog. It marks the new portfolio as selected and sets
     * result 101, but unlike saveSelectedPortfolio it does not write the default_portfolio
     * preference.
     */
    private void setSelectedPortfolioName(String portfolioName) {
        this.selectedPortfolioName = portfolioName;
        getActivity().setResult(101);
        adapter.notifyDataSetChanged();
    }

    private void onCreatePortfolioClick(View v) {
        PortfolioSettingsFragment.showCreatePortfolioDialog(getActivity(), true, this::setSelectedPortfolioName);
        logEvent(AnalyticsEvent2.ManageAdd);
    }

    private void onEditModeClick(View v) {
        setEditMode(true);
    }

    private void onCancelEditClick(View v) {
        setEditMode(false);
    }

    /**
     * In edit mode a tap opens the portfolio's settings flow with request code 100, which
     * onActivityResult handles. Otherwise the tap stores the portfolio as the default and finishes
     * with result 101.
     */
    private void onPortfolioItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editMode) {
            Intent intent = new Intent(getActivity(), FlowActivity.class);
            intent.putExtra("type", 6);
            intent.putExtra("portfolioName", adapter.getItem(position).getDisplayName());
            startActivityForResult(intent, 100);
        } else {
            Prefs.putString("default_portfolio", adapter.getItem(position).getDisplayName());
            selectedPortfolioName = adapter.getItem(position).getDisplayName();
            getActivity().setResult(101);
            getActivity().finish();
        }
    }

    /**
     * Only the three change labels are redrawn; the header total does not depend on the mode.
     */
    private void onChangeDisplayClick(View v) {
        if (changeDisplayMode == ChangeDisplayMode.PERCENT) {
            changeDisplayMode = ChangeDisplayMode.FIAT;
        } else {
            changeDisplayMode = ChangeDisplayMode.PERCENT;
        }
        updateChanges();
    }

    private void onVisibilityClick(View v) {
        // Stores the negated flag before the field flips, so the preference and the field end up
        // holding the same new value.
        Prefs.putBoolean("isPortfolioVisible", !isPortfolioVisible);
        isPortfolioVisible = !isPortfolioVisible;
        visibilityIcon.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), isPortfolioVisible ? R.drawable.ic_visibility : R.drawable.ic_visibility_off, requireContext().getTheme()));
        // Passing 0 as the baseline sets the ticker text without animation and without a colour
        // fade. It also redraws the rows, so their values switch between amounts and "---".
        updateTotalValue(0);
        getActivity().setResult(102);
    }

    /**
     * The refresh can finish after the fragment is detached, so the early return keeps it from
     * touching views that no longer belong to an activity.
     */
    private void onValuesLoaded(double previousValue, List<String> errors) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        updateTotalValue(previousValue);
    }

    /**
     * All four queries skip favorite portfolios. The 1h, 24h and 7d figures are the averages of
     * the "value", "change" and "profit" fields, and the total is the sum of "invested".
     */
    private void updateChanges() {
        double totalValue = getRealm().where(PortfolioModel.class)
                .equalTo("favorite", false)
                .sum("invested").doubleValue();
        double portfolioValuePercentage1h = getRealm().where(PortfolioModel.class)
                .equalTo("favorite", false)
                .average("value");
        double portfolioValuePercentage24h = getRealm().where(PortfolioModel.class)
                .equalTo("favorite", false)
                .average("change");
        double portfolioValuePercentage7d = getRealm().where(PortfolioModel.class)
                .equalTo("favorite", false)
                .average("profit");

        if (changeDisplayMode == ChangeDisplayMode.FIAT) {
            // Each percentage is applied to the total: an average of 2.5 with a total of 4000
            // gives 2.5 * 4000 / 100 = 100, shown as a currency amount with " ↑".
            double portfolioValueChange1h = portfolioValuePercentage1h * totalValue / 100;
            double portfolioValueChange24h = portfolioValuePercentage24h * totalValue / 100;
            double portfolioValueChange7d = portfolioValuePercentage7d * totalValue / 100;
            last1hView.setText(
                    ChainUiUtils.formatCurrencyValue(portfolioValueChange1h * 1, currencyCode, true, false, false, true)
                            + (portfolioValueChange1h > 0 ? " ↑" : portfolioValueChange1h < 0 ? " ↓" : ""));
            last24hView.setText(
                    ChainUiUtils.formatCurrencyValue(portfolioValueChange24h * 1, currencyCode, true, false, false, true)
                            + (portfolioValueChange24h > 0 ? " ↑" : portfolioValueChange24h < 0 ? " ↓" : ""));
            last7dView.setText(
                    ChainUiUtils.formatCurrencyValue(portfolioValueChange7d * 1, currencyCode, true, false, false, true)
                            + (portfolioValueChange7d > 0 ? " ↑" : portfolioValueChange7d < 0 ? " ↓" : ""));
        } else {
            // A positive value gets an explicit "+" because %f only prints a minus sign: 1.234
            // shows "+1.23% ↑", -0.5 shows "-0.50% ↓" and 0 shows "0.00%". The device locale
            // decides the decimal separator.
            last1hView.setText(String.format(Locale.getDefault(), portfolioValuePercentage1h > 0 ? "+%.2f%% ↑" : portfolioValuePercentage1h < 0 ? "%.2f%% ↓" : "%.2f%%", portfolioValuePercentage1h));
            last24hView.setText(String.format(Locale.getDefault(), portfolioValuePercentage24h > 0 ? "+%.2f%% ↑" : portfolioValuePercentage24h < 0 ? "%.2f%% ↓" : "%.2f%%", portfolioValuePercentage24h));
            last7dView.setText(String.format(Locale.getDefault(), portfolioValuePercentage7d > 0 ? "+%.2f%% ↑" : portfolioValuePercentage7d < 0 ? "%.2f%% ↓" : "%.2f%%", portfolioValuePercentage7d));
        }

        // Colours are looked up through getContext, so they are applied only while the fragment is
        // attached.
        if (getActivity() != null) {
            int neutralColor = ColorUtils.getColor(getContext(), R.color.percentage_base);
            int positiveColor = ColorUtils.getColor(getContext(), R.color.percentage_gain);
            int negativeColor = ColorUtils.getColor(getContext(), R.color.percentage_loss);
            // The adaptive setting defaults to on. It mixes the neutral colour toward gain or loss
            // by a factor from ChainUiUtils.getScaleFactor. A value of exactly 0 takes the gain
            // colour because the test is >= 0, even though its text has no arrow.
            if (Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true)) {
                float blendFactor = ChainUiUtils.getScaleFactor(portfolioValuePercentage1h);
                last1hView.setTextColor(
                        ColorBlender.blend(neutralColor, portfolioValuePercentage1h >= 0 ? positiveColor : negativeColor, blendFactor));
                blendFactor = ChainUiUtils.getScaleFactor(portfolioValuePercentage24h);
                last24hView.setTextColor(
                        ColorBlender.blend(neutralColor, portfolioValuePercentage24h >= 0 ? positiveColor : negativeColor, blendFactor));
                blendFactor = ChainUiUtils.getScaleFactor(portfolioValuePercentage7d);
                last7dView.setTextColor(
                        ColorBlender.blend(neutralColor, portfolioValuePercentage7d >= 0 ? positiveColor : negativeColor, blendFactor));
            } else {
                last1hView.setTextColor(portfolioValuePercentage1h >= 0 ? positiveColor : negativeColor);
                last24hView.setTextColor(portfolioValuePercentage24h >= 0 ? positiveColor : negativeColor);
                last7dView.setTextColor(portfolioValuePercentage7d >= 0 ? positiveColor : negativeColor);
            }
        }
    }

    /**
     * A previousValue of 0 means there is no baseline: the ticker is set without animation and the
     * colour does not fade.
     */
    private void updateTotalValue(double previousValue) {
        if (isPortfolioVisible) {
            double currentValue = getRealm().where(PortfolioModel.class)
                    .equalTo("favorite", false)
                    .sum("invested").doubleValue();
            String fiat = ChainUiUtils.formatCurrencyValue(currentValue, currencyCode, false, false, false, true);
            // Animation is skipped when the formatted text is already shown or the raw value did
            // not move.
            if (portfolioValueView.getText().equals(fiat) || currentValue == previousValue) {
                portfolioValueView.setText(fiat, false);
            } else {
                portfolioValueView.setText(fiat, previousValue != 0);
                if (previousValue != 0) {
                    // The fade starts from gain or loss by the sign of the difference. For
                    // example, 1000 to 1050 gives +50, so it fades from the gain colour to
                    // colorText over 2000 ms.
                    animateTickerColor(portfolioValueView, 2000, R.color.colorText, true, currentValue - previousValue);
                }
            }
        } else {
            portfolioValueView.setText("---", false);
        }
        // The 12-hour time replaces the "updating" text that refreshValues put in the label.
        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
        timeLabel.setText(" • " + format.format(new Date()));
        // Every caller therefore redraws the header, the change labels and all rows together.
        updateChanges();
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike setSelectedPortfolioName, this also writes the default_portfolio preference, so the
     * name returned by the settings flow stays selected.
     */
    private void saveSelectedPortfolio(String portfolioName) {
        Prefs.putString("default_portfolio", portfolioName);
        selectedPortfolioName = portfolioName;
        adapter.notifyDataSetChanged();
        getActivity().setResult(101);
    }

    /**
     * Edit mode hides the create button and the price header and swaps the title. Notifying the
     * adapter makes the rows switch between gear and check mark.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            cancelEditButton.setVisibility(View.VISIBLE);
            editModeButton.setVisibility(View.GONE);
            createPortfolioButton.setVisibility(View.GONE);
            priceContainer.setVisibility(View.GONE);
            titleView.setText(R.string.manage_portfolios);
        } else {
            cancelEditButton.setVisibility(View.GONE);
            editModeButton.setVisibility(View.VISIBLE);
            createPortfolioButton.setVisibility(View.VISIBLE);
            priceContainer.setVisibility(View.VISIBLE);
            titleView.setText(R.string.portfolios_overview);
        }
        // Qualified because the parameter has the same name as the field.
        PortfoliosOverviewFragment.this.editMode = editMode;
        adapter.notifyDataSetChanged();
    }

    /**
     * The sum taken before the refresh becomes the baseline that onValuesLoaded compares against
     * for the ticker animation.
     */
    private void refreshValues() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        timeLabel.setText(" • " + getString(R.string.msg_updating));
        double previousValue = getRealm().where(PortfolioModel.class)
                .equalTo("favorite", false)
                .sum("invested").doubleValue();
        // Unlike the totals, this refresh set has no favorite filter, so favorite portfolios are
        // refreshed too.
        RealmResults<PortfolioModel> portfolios = getRealm().where(PortfolioModel.class)
                .findAll();
        List<CompletableFuture<List<String>>> completableFutureList = new ArrayList<>();

        // Refresh every portfolio and update the totals once all of them have finished
        for (PortfolioModel portfolio : portfolios) {
            CompletableFuture<List<String>> future = new CompletableFuture<>();
            // refreshAll completes the future with a list of strings that is handed on as errors.
            // A future whose callback never fires keeps allOf pending, so onValuesLoaded does not
            // run.
            portfolio.refreshAll(future::complete);
            completableFutureList.add(future);
        }

        // With no portfolios, allOf completes at once and onValuesLoaded runs straight away. join
        // does not block here because allOf has already completed every future.
        CompletableFuture.allOf(completableFutureList.toArray(new CompletableFuture[0]))
                .thenApply(v -> completableFutureList.stream()
                        .flatMap(future -> future.join().stream())
                        .collect(Collectors.toList()))
                .thenAccept(r -> onValuesLoaded(previousValue, r))
                .exceptionally(e -> {
                    e.printStackTrace();
                    return null;
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadInitialPortfolio runs before any view exists, which is fine because it only reads
        // Realm, preferences and arguments.
        setHasOptionsMenu(true);
        setScreenName(ScreenName.PortfoliosOverview);
        loadInitialPortfolio();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_portfolios_overview, container, false);
    }


    @Override
    public void onDestroy() {
        // Closes the cached instance only if it is open, so a second close from onPause does
        // nothing. getRealm opens a new one if the adapter queries later.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        AnalyticsTracker.closeRealm();
        progressBar.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * Needs an arguments bundle. Stored addresses are lower-cased but the argument is compared as
     * given, so it must already be lower case to match. The break exits only the inner loop, so a
     * later portfolio with a matching wallet overwrites an earlier one.
     */
    void loadInitialPortfolio() {
        String walletAddress = getArguments().getString("walletAddress");
        if (walletAddress != null) {
            RealmResults<PortfolioModel> portfoliosRealmResults = getRealm()
                    .where(PortfolioModel.class)
                    .findAll();
            for (PortfolioModel portfolioModel : portfoliosRealmResults) {
                for (Wallet wallet : portfolioModel.getWalletList()) {
                    if (wallet.getAddress().toLowerCase().equals(walletAddress)) {
                        selectedPortfolioName = portfolioModel.getDisplayName();
                        break;
                    }
                }
            }
        } else {
            selectedPortfolioName = Prefs.getString("default_portfolio", getString(R.string.default_portfolio_name));
        }
    }

    @Override
    public void onPause() {
        // The same close as in onDestroy; getRealm reopens the instance the next time the adapter
        // or an update queries.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        AnalyticsTracker.closeRealm();
        progressBar.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_back).setOnClickListener(this::onBackClick);
        progressBar = view.findViewById(R.id.pr_portfolio);
        progressBar.setVisibility(View.GONE);

        createPortfolioButton = view.findViewById(R.id.button_create_portfolio);
        createPortfolioButton.setOnClickListener(this::onCreatePortfolioClick);

        editModeButton = view.findViewById(R.id.button_edit_mode);
        cancelEditButton = view.findViewById(R.id.button_cancel_edit_mode);
        priceContainer = view.findViewById(R.id.price_container);
        titleView = view.findViewById(R.id.title);

        editModeButton.setOnClickListener(this::onEditModeClick);
        cancelEditButton.setOnClickListener(this::onCancelEditClick);

        // The adapter must exist before updateTotalValue below, which calls notifyDataSetChanged
        // on it.
        adapter = new PortfolioAdapter(getActivity());
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onPortfolioItemClick);

        timeLabel = view.findViewById(R.id.time_label);
        portfolioValueView = view.findViewById(R.id.portfolioValue);
        portfolioValueView.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.asap));
        last1hView = view.findViewById(R.id.last1h);
        last24hView = view.findViewById(R.id.last24h);
        last7dView = view.findViewById(R.id.last7d);
        changesContainer = view.findViewById(R.id.portfolio_changes_container);
        changesContainer.setOnClickListener(this::onChangeDisplayClick);
        visibilityIcon = view.findViewById(R.id.portfolioVisibility);

        isPortfolioVisible = Prefs.getBoolean("isPortfolioVisible", true);
        // Only the hidden state swaps the icon here; the visible icon is left as the layout
        // provides it.
        if (!isPortfolioVisible) {
            visibilityIcon.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ic_visibility_off, requireContext().getTheme()));
        }
        visibilityIcon.setOnClickListener(this::onVisibilityClick);

        // Stored totals are shown at once, then the per-portfolio refresh starts and redraws when
        // it finishes.
        updateTotalValue(0);
        refreshValues();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from the edit-mode item tap. Result 101 saves the returned name,
        // if any, and refreshes every value; any other pair goes to super.
        if (requestCode == 100 && resultCode == 101) {
            if (data != null && data.hasExtra("new_porfolio_name")) {
                saveSelectedPortfolio(data.getStringExtra("new_porfolio_name"));
            }
            refreshValues();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Each call queries Realm afresh. Counting and fetching use the same unfiltered set, so
     * positions line up, but the list includes favorites while the header totals exclude them.
     */
    class PortfolioAdapter extends BaseAdapter {
        private final Context context;

        private PortfolioAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return (int) getRealm()
                    .where(PortfolioModel.class)
                    .count();
        }

        @Override
        public PortfolioModel getItem(int position) {
            // Sorted by invested, largest first, so position 0 is the portfolio with the most
            // invested.
            return getRealm()
                    .where(PortfolioModel.class)
                    .sort("invested", Sort.DESCENDING)
                    .findAll().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used: clicks resolve the portfolio by position through getItem.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so no icon, colour or visibility from an
            // earlier row carries over.
            convertView = inflater.inflate(R.layout.item_portfolio, null);
            PortfolioModel portfolio = getItem(position);

            TextView portfolioNameView = convertView.findViewById(R.id.portfolio_name);
            portfolioNameView.setText(portfolio.getDisplayName());

            String portfolioValue = ChainUiUtils.formatCurrencyValue(
                    portfolio.getCurrentInvested(),
                    currencyCode,
                    false,
                    false,
                    false,
                    true
            );
            TickerView portfolioValueView = convertView.findViewById(R.id.valueFiat);
            if (!isPortfolioVisible) {
                portfolioValueView.setText("---");
            } else {
                // Favorite portfolios are drawn in the placeholder colour; the colour is set only
                // when values are visible.
                portfolioValueView.setTextColor(ColorUtils.getColor(context, portfolio.isFavoriteFlag() ? R.color.colorPlaceholderText : R.color.colorDetailsText));
                portfolioValueView.setText(portfolioValue);
            }

            BlockiesIconView blockiesIconView = convertView.findViewById(R.id.portfolio_blockie);
            // Seeding with the display name gives the same icon to the same name.
            blockiesIconView.setSeed(portfolio.getDisplayName());

            ImageView checkmarkSelected = convertView.findViewById(R.id.checkmarkSelected);
            // In edit mode every row shows the gear regardless of selection; outside it only the
            // selected row shows the check mark.
            if (editMode) {
                checkmarkSelected.setVisibility(View.VISIBLE);
                checkmarkSelected.setImageResource(R.drawable.ic_gear);
                checkmarkSelected.setImageTintList(ColorStateList.valueOf(ColorUtils.getColor(context, R.color.drawable_daynight_color)));
                LinearLayout linearLayout = convertView.findViewById(R.id.portfolio_layout);
                linearLayout.setBackgroundResource(R.drawable.default_beveled_layout_rect);
            } else if (portfolio.getDisplayName().equals(selectedPortfolioName)) {
                LinearLayout linearLayout = convertView.findViewById(R.id.portfolio_layout);
                linearLayout.setBackgroundResource(R.drawable.default_beveled_layout_rect_selected);
                checkmarkSelected.setImageResource(R.drawable.ic_check_mark);
                checkmarkSelected.setImageTintList(ColorStateList.valueOf(ColorUtils.getColor(context, R.color.accent_royal_blue)));
                checkmarkSelected.setVisibility(View.VISIBLE);
            } else {
                LinearLayout linearLayout = convertView.findViewById(R.id.portfolio_layout);
                linearLayout.setBackgroundResource(R.drawable.default_beveled_layout_rect);
                checkmarkSelected.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
