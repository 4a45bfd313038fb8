/*
 * Shows the stored price alerts from the default Realm in a RecyclerView, sorted by coin name,
 * with a switch and a delete button on each row and an action-bar subtitle that counts enabled
 * alerts against the plan limit. The inner adapter's reloadAlerts is the one refresh path: it runs
 * on resume, on the ALERTS_CHANGED local broadcast, and after each toggle or delete. A new alert
 * goes through an alert-type sheet, then a coin sheet, then FlowActivity, while an edit opens
 * FlowActivity directly. Views are looked up in onCreateView and the adapter is built in
 * onActivityCreated, and onResume and the menu handlers rely on that order.
 */
package unnamed;

import android.content.BroadcastReceiver;
import com.bumptech.glide.signature.ObjectKey;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.dialog.alerts.alert_dialogs.CancelableAlertDialog;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import kotlin.Unit;

/**
 * Lists the stored price alerts and lets the user create, edit, toggle and delete them. It
 * implements AlertTypeCallback so the plan-limit dialog can call onDeleteAlertSelected and put this list
 * into delete mode.
 */
public class AlertListFragment extends BaseFragment implements AlertTypeDialog.AlertTypeCallback {

    @Nullable
    private RecyclerView recyclerView;

    @Nullable
    private View placeholderView;
    /**
     * Built in onActivityCreated. onResume, onOptionsItemSelected and onDeleteAlertSelected
     * dereference it without a null check.
     */
    private AlertAdapter adapter;
    /**
     * Resolved once, when the fragment object is constructed, so the same instance serves every
     * toggle and delete.
     */
    private final AlertViewModel alertViewModel = KoinUtils.get(AlertViewModel.class);

    /**
     * Opened lazily by getRealm and closed in onDestroy. Managed objects read from it must not be
     * used after that close.
     */
    private Realm realm;
    /**
     * A view inside this fragment's layout, bound with the total number of stored alerts on each
     * resume and each reload.
     */
    private CancelableAlertDialog alertDialog;

    /**
     * Every query in this class goes through here. A missing or closed instance is replaced with
     * the result of Realm.getDefaultInstance(), so calls made after onDestroy closed it still get a usable
     * instance.
     */
    private Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }

        return realm;
    }

    /**
     * Every extra is sent as a string except "type". The process is passed as its enum name, and
     * both FlowActivity launches in this class use type 3.
     */
    private void startAlertFlow(String alertType, String alertGuid, AlertProcess alertProcess, String slug, String alertSym) {
        Intent intent = new Intent(getActivity(), FlowActivity.class);
        intent.putExtra("alertType", alertType);
        intent.putExtra("alertGuid", alertGuid);
        intent.putExtra("alertSlug", slug);
        intent.putExtra("alertSym", alertSym);
        intent.putExtra("alertProcess", alertProcess.name());
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    /**
     * Maps the alert-type string to the metric the coin sheet lists. Any unmatched string keeps
     * the PRICE default, so "alertTypePrice" and an unknown value both give PRICE. The chosen slug
     * and symbol are then passed on with the original type, guid and process.
     */
    private void showCoinSelector(String alertGuid, AlertProcess alertProcess, String alertType) {
        CoinMetrics.Metric alertMarket = CoinMetrics.Metric.PRICE;
        switch (alertType) {
            case "alertTypeMCap" -> alertMarket = CoinMetrics.Metric.MARKET_CAP;
            case "alertTypePrice" -> alertMarket = CoinMetrics.Metric.PRICE;
            case "alertTypeVolume" -> alertMarket = CoinMetrics.Metric.VOLUME;
        }

        CoinSelectorBottomSheet coinSelectorDialog = new CoinSelectorBottomSheet(alertMarket);
        coinSelectorDialog.setOnCoinSelectedListener((slug, alertSym) -> {
            startAlertFlow(alertType, alertGuid, alertProcess, slug, alertSym);
        });
        coinSelectorDialog.show(getChildFragmentManager(), "BottomSheetCoinSelectorFragment");
    }

    /**
     * Wired as the row click handler in onActivityCreated. The guid is the alert's id.
     */
    private void editAlert(String alertGuid) {
        handleAlertAction(AlertProcess.Update, alertGuid);
    }

    /**
     * Takes a View only so it can serve as the FAB's click listener through a method reference.
     */
    private void createAlert(View view) {
        handleAlertAction(AlertProcess.Create, null);
    }

    /**
     * Chooses between the plan-limit dialog, the creation pickers and the direct edit launch.
     */
    private void handleAlertAction(AlertProcess alertProcess, String alertGuid) {
        // The dialog appears only when all four conditions hold. For example, with a limit of 10,
        // 10 stored alerts, 10 enabled, a pro user and a Create request, the dialog is shown. If
        // any condition fails, the request falls through to the branches below.
        if (getRealm().where(PriceAlert.class).count() >= PlanLimits.getAlertLimit() &&
                getRealm().where(PriceAlert.class).equalTo("belowEnabled", Boolean.TRUE).count() >= PlanLimits.getAlertLimit() &&
                BillingUtils.isPro() &&
                alertProcess.name().equals(AlertProcess.Create.toString())) {
            // The dialog's callback is onDeleteAlertSelected, which switches the list into delete mode.
            new AlertTypeDialog(this::onDeleteAlertSelected).showDialog(getActivity().getSupportFragmentManager());
        }
        else {

            // Create path: the alert type is picked first, then a coin, and only then is
            // FlowActivity started. alertGuid is null here.
            if (alertProcess == AlertProcess.Create) {
                AlertTypeSelectorBottomSheet bottomSheetCoinTypeSelectorFragment = new AlertTypeSelectorBottomSheet();
                bottomSheetCoinTypeSelectorFragment.setOnAlertTypeSelectedListener((alertType) -> {
                    showCoinSelector(alertGuid, alertProcess, alertType);
                });
                bottomSheetCoinTypeSelectorFragment.show(getChildFragmentManager(), "BottomSheetAlertTypeSelectorFragment");
            } else {
                // Update skips both pickers and sends only the process, the guid and the type,
                // with no slug or symbol.
                Intent intent = new Intent(getActivity(), FlowActivity.class);
                intent.putExtra("alertProcess", alertProcess.name());
                intent.putExtra("alertGuid", alertGuid);
                intent.putExtra("type", 3);
                startActivity(intent);
            }

        }
    }

    /**
     * onResume enters delete mode only when this value equals the literal "deleteAlert". Any other
     * string, or null, leaves the list in normal mode.
     */
    public static AlertListFragment newInstance(String deleteNotificationNr) {
        AlertListFragment fragment = new AlertListFragment();
        Bundle args = new Bundle();
        args.putString("deleteAlert", deleteNotificationNr);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the "enabled/limit" subtitle that updateAlertCounter puts on the host activity's
     * action bar. It is called from onDestroy so the subtitle does not outlive this screen.
     */
    private void clearAlertCounter() {
        var actionBar = ((BaseActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
    }

    /**
     * The subtitle counts alerts whose belowEnabled flag is true, the same flag the row switch
     * shows. With 3 enabled alerts and a limit of 5 it reads "3/5".
     */
    private void updateAlertCounter() {
        var actionBar = ((BaseActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            long alertCount = getRealm().where(PriceAlert.class).equalTo("belowEnabled", Boolean.TRUE).count();
            actionBar.setSubtitle(alertCount + "/" + PlanLimits.getAlertLimit());
        }
    }

    /**
     * Rebuilding the menu reruns onCreateOptionsMenu, which recomputes whether the delete action
     * is visible. The null check skips this when the fragment has no activity.
     */
    private void invalidateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Registered in onResume and unregistered in onDestroy. It rebuilds the list when some other
     * component changes alerts and broadcasts ALERTS_CHANGED.
     */
    private final BroadcastReceiver alertsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, @NonNull Intent mIntent) {

            if (adapter != null) {
                adapter.reloadAlerts();
            }

        }
    };


    /**
     * setHasOptionsMenu makes the menu callbacks run for this fragment. setRetainInstance keeps
     * this instance, with its adapter and realm fields, across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        setScreenName(ScreenName.AlertList);
    }

    /**
     * Clearing first drops any items already in the menu, so only this fragment's menu is shown
     * and nothing is duplicated when the menu is rebuilt.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_alertsfragment, menu);

        // The delete action is only shown when there are alerts
        if (getRealm().where(PriceAlert.class).count() > 0) {
            menu.findItem(R.id.action_delete).setVisible(true);
        } else {
            menu.findItem(R.id.action_delete).setVisible(false);
        }
    }

    /**
     * Only finds views and wires the FAB here. The adapter is attached later, in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_alertlist, container, false);

        recyclerView = v.findViewById(R.id.listView_alerts);
        placeholderView = v.findViewById(R.id.listView_alerts_placeholder);
        alertDialog = v.findViewById(R.id.cancelable_alert_dialog_rss);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        final View fab = v.findViewById(R.id.button_create_alert);
        fab.setOnClickListener(this::createAlert);

        return v;

    }

    /**
     * Returns true for every id, so no item selection falls through to the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_addalert) {
            handleAlertAction(AlertProcess.Create, null);
            logEvent(AlertAction.AlertListAdd);

            return true;
        } else if (id == R.id.action_delete) {
            // Flips delete mode, so pressing the action twice returns the rows to normal mode.
            adapter.toggleDeleteMode();
            logEvent(AlertAction.AlertListDelete);

        }

        return true;
    }

    /**
     * The receiver is unregistered before the realm is closed, so no broadcast starts a reload
     * during teardown. If anything calls getRealm after the close, it opens a new instance.
     */
    @Override
    public void onDestroy() {

        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(alertsChangedReceiver);
        }

        if (BillingUtils.hasFreePlan()) {
            ExchangePair2.reset();
        }

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        clearAlertCounter();
        super.onDestroy();
    }

    /**
     * Called through the plan-limit dialog's callback. Because this toggles rather than sets, a
     * second call leaves delete mode.
     */
    @Override
    public void onDeleteAlertSelected() {
        Log.e("actionDelete", "actionDelete: delete");
        adapter.toggleDeleteMode();

        logEvent(AlertAction.AlertListDelete);
    }

    /**
     * Binds the dialog, registers for change broadcasts, refreshes the menu and reloads the rows,
     * in that order, on every resume.
     */
    @Override
    public void onResume() {

        alertDialog.bindAlertDialog(AlertScreen.AlertScreen, (int) getRealm().where(PriceAlert.class).count());

        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(alertsChangedReceiver, new IntentFilter(AlertActions.ALERTS_CHANGED));
            getActivity().invalidateOptionsMenu();
        }

        adapter.reloadAlerts();

        // The argument stays in the bundle and toggleDeleteMode flips the flag, so each resume
        // with this argument flips delete mode once.
        if (getArguments() != null && "deleteAlert".equals(getArguments().getString("deleteAlert"))) {
            adapter.toggleDeleteMode();
        }

        super.onResume();
    }

    /**
     * Runs after onCreateView, so recyclerView is already set. The activity is passed as the
     * adapter's Context, and onToggleChanged casts it to BaseActivity, so the host must be a
     * BaseActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new AlertAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        adapter.setOnAlertClickListener((alertGuid) -> editAlert(alertGuid));
    }

    /**
     * A non-static inner class, so it uses the fragment's realm, views and dialog directly. The
     * fragment is passed as the callback, so a plan-limit dialog opened from a row can put the
     * list into delete mode.
     */
    private class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertViewHolder> {

        /**
         * Holds detached copies, so the rows stay readable after the realm closes. Writes go
         * through a freshly queried managed object instead.
         */
        private final List<PriceAlert> alerts;
        private final Context context;
        /**
         * Read on every bind to show or hide each row's delete button.
         */
        private boolean deleteMode;
        /**
         * Null until setOnAlertClickListener runs, and onRowClicked checks for that.
         */
        private AlertClickListener listener;
        private final AlertTypeDialog.AlertTypeCallback callback;

        AlertAdapter(Context context, AlertTypeDialog.AlertTypeCallback callback) {
            this.context = context;
            this.callback = callback;
            this.alerts = new ArrayList<>();
            deleteMode = false;
        }

        /**
         * Re-reads every alert, sorts by coin name, redraws all rows, swaps the list and
         * placeholder, then updates the subtitle and the dialog count.
         */
        void reloadAlerts() {
            this.alerts.clear();
            RealmResults<PriceAlert> results = getRealm().where(PriceAlert.class).findAll();
            // copyFromRealm detaches the objects, so closing the realm in onDestroy does not
            // invalidate this list.
            this.alerts.addAll(getRealm().copyFromRealm(results));

            // comparePortfolios runs two CoinInfo queries for each comparison, so sorting cost
            // grows with the number of alerts.
            alerts.sort((o1, o2) -> comparePortfolios(o1, o2));
            notifyDataSetChanged();

            // The recycler and the placeholder come from the same layout, so when recyclerView is
            // set the placeholder is expected to be set too. An empty list shows only the
            // placeholder.
            if (recyclerView != null) {
                if (alerts.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    placeholderView.setVisibility(View.GONE);
                }
            }
            updateAlertCounter();
            alertDialog.bindAlertDialog(AlertScreen.AlertScreen, (int) getRealm().where(PriceAlert.class).count());

        }

        void setOnAlertClickListener(AlertClickListener listener) {
            this.listener = listener;
        }

        /**
         * A full rebind is needed so that every visible row redraws its delete button with the new
         * visibility.
         */
        void toggleDeleteMode() {
            deleteMode = !deleteMode;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public AlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_alert, parent, false);
            return new AlertViewHolder(view);
        }

        /**
         * Holders are recycled across alerts, so each bind resets all text and reattaches every
         * listener. The lambdas capture the alert at this position.
         */
        @Override
        public void onBindViewHolder(@NonNull AlertViewHolder holder, int position) {
            PriceAlert alert = alerts.get(position);

            if (alert != null) {
                holder.titleView.setText(alert.getTitle());

                // The coin name is appended to the resolved base URL as the query value. The Glide
                // cache key below is ceil(now / 2.592E08), so at 5.2E08 ms it is 3 and stays 3
                // until the quotient passes 3.
                String logoUrl = (ApiHosts.url("https://cdn.logohost.example/api/coin-logo?coinslug=") + alert.getCoinName());

                // The signature changes every three days so cached logos get refreshed
                Glide.with(holder.contentView).load(logoUrl)
                        .signature(new ObjectKey((int) Math.ceil(System.currentTimeMillis() / 2.592E08)))
                        .placeholder(MyGlideModule.createDefaultShimmer(getContext())).into(holder.logo);

                holder.conditionsView.setText(alert.buildDescription());
                holder.optionsView.setText(alert.describeFlags());
                holder.noteLayout.setVisibility(alert.hasNote() ? View.VISIBLE : View.GONE);
                holder.noteText.setText(alert.getNote());

                if (holder.contentView != null) {
                    holder.contentView.setOnClickListener((view) -> onRowClicked(alert, view));
                }
                if (holder.enabledSwitch != null) {
                    // The switch reacts to clicks, not to checked-state changes, so this
                    // programmatic setChecked does not start the toggle logic.
                    // jumpDrawablesToCurrentState skips the thumb animation when a recycled row
                    // shows a different state.
                    holder.enabledSwitch.setChecked(alert.isBelowEnabled());
                    holder.enabledSwitch.jumpDrawablesToCurrentState();
                    holder.enabledSwitch.setOnClickListener((view) -> onToggleChanged(holder, alert, view));
                }
                if (holder.deleteButton != null) {
                    holder.deleteButton.setOnClickListener((view) -> onDeleteClicked(holder, alert, view));

                    // Every row follows the adapter-wide deleteMode flag. There is no per-row
                    // state.
                    if (deleteMode) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return alerts.size();
        }

        /**
         * Sends the alert's id through the listener, which leads to editAlert and the Update flow.
         * The event is logged even when no listener is set.
         */
        private void onRowClicked(PriceAlert alert, View view) {
            if (listener != null) {
                listener.onAlertSelected(alert.getId());
            }
            logEvent(AlertAction.AlertListContainer);
        }

        /**
         * The switch has already flipped when this runs. Each rejection below puts it back and
         * returns without writing anything. The checks run in order: connectivity, the free-plan
         * limit, the pro-plan limit dialog and the threshold sanity check. Only after all of them
         * is the alert persisted and registered or unregistered.
         */
        private void onToggleChanged(@NonNull AlertViewHolder holder, PriceAlert alert, View view) {

            // Counted before the write, so an alert being enabled is not in the count yet. With a
            // limit of 5 and 5 already enabled, a non-pro user turning on a sixth gets 5 >= 5 and
            // the upgrade message.
            int alertsEnabled = (int) getRealm().where(PriceAlert.class).equalTo("belowEnabled", Boolean.TRUE).count();

            SwitchCompat sw = (SwitchCompat) view;
            boolean enabled = sw.isChecked();

            if (!NetworkStatus.isConnected()) {
                // Restores the state from before the click, because the switch already shows the
                // new state.
                sw.setChecked(!enabled);
                ToastUtils.show(R.string.no_internet_connection);
                return;
            } else {
                // This applies only when enabling, so a non-pro user can always turn an alert off.
                if (alertsEnabled >= PlanLimits.getAlertLimit() && enabled && !BillingUtils.isPro()) {

                    String msg = context.getResources().getString(R.string.msg_too_many_exchange_by_plan_limit_alerts) + " " + PlanLimits.getAlertLimit() + " " + context.getResources().getString(R.string.msg_too_many_exchange_by_plan_limit2_alerts);
                    View rootView = holder.itemView;
                    ChainUiUtils.showUpgradeMessage((BaseActivity) context, rootView, msg);
                    sw.setChecked(false);
                    return;
                }

                if (getRealm().where(PriceAlert.class).count() >= PlanLimits.getAlertLimit()
                        && alertsEnabled >= PlanLimits.getAlertLimit()
                        && BillingUtils.isPro()
                ) {
                    // The dialog's callback is the fragment, so its delete choice puts this list
                    // into delete mode.
                    AlertTypeDialog dialog = new AlertTypeDialog(callback);
                    dialog.showDialog(((BaseActivity) context).getSupportFragmentManager());
                    sw.setChecked(false);
                    return;
                }

                // Price alerts must not already be satisfied by the coin's current value
                if (enabled && alert.getCheckIntervalMs() == 1000) {
                    CoinInfo coin = getRealm().where(CoinInfo.class).equalTo("slug", alert.getCoinName()).findFirst();
                    if (coin != null) {
                        double price;
                        boolean abbreviate;

                        // The code maps 100 to price, 200 to volume and 300 to market cap. Volume
                        // and market cap are formatted abbreviated, and any other value compares
                        // against 0.
                        switch (alert.getColorLevel()) {
                            case 100 -> {
                                price = coin.getPrice(ChainUiUtils.getDisplayCurrency(), alert.getCurrency());
                                abbreviate = false;
                            }
                            case 200 -> {
                                price = coin.getVolume(ChainUiUtils.getDisplayCurrency(), alert.getCurrency());
                                abbreviate = true;
                            }
                            case 300 -> {
                                price = coin.getMarketCap(ChainUiUtils.getDisplayCurrency(), alert.getCurrency());
                                abbreviate = true;
                            }
                            default -> {
                                price = 0;
                                abbreviate = false;
                            }
                        }
                        String targetPrice = ChainUiUtils.formatCurrencyValue(price, alert.getCurrency(), false, false, abbreviate, false);

                        if (alert.getCheckIntervalMs() != 2000) {
                            // A threshold of 0 counts as unset. With an upper threshold of 50 and
                            // a current value of 60, 50 <= 60, so the toast shows the formatted 60
                            // and the switch goes back off. With a lower threshold of 70 and the
                            // same value of 60, the lower check rejects it.
                            if (alert.getUpperThreshold() != 0 && alert.getUpperThreshold() <= price) {
                                Toast.makeText(context, getString(R.string.must_be_more_than, targetPrice), Toast.LENGTH_SHORT).show();
                                sw.setChecked(false);
                                return;
                            }
                            if (alert.getLowerThreshold() != 0 && alert.getLowerThreshold() >= price) {
                                Toast.makeText(context, getString(R.string.must_be_less_than, targetPrice), Toast.LENGTH_SHORT).show();
                                sw.setChecked(false);
                                return;
                            }
                        }
                    }
                }
            }

            // The bound alert is a detached copy, so the write must go to the managed object
            // looked up by id inside a transaction. If no stored alert has that id, nothing is
            // written or logged.
            PriceAlert storedAlert = getRealm().where(PriceAlert.class).equalTo("id", alert.getId()).findFirst();
            if (storedAlert != null) {
                if (enabled) {
                    // The extra flags are set only on enable, and only for thresholds that are
                    // set. Disabling clears belowEnabled alone and leaves the other flags as they
                    // were.
                    getRealm().executeTransaction(realm -> {
                        if (storedAlert.getLowerThreshold() != 0) {
                            storedAlert.setTriggered(true);
                        }

                        if (storedAlert.getUpperThreshold() != 0) {
                            storedAlert.setAboveEnabled(true);
                        }

                        storedAlert.setBelowEnabled(true);
                    });


                    Toast.makeText(context, R.string.alert_enabled, Toast.LENGTH_SHORT).show();
                    // The view model callback applies the registration result later. reloadAlerts
                    // runs right away and does not wait for that result.
                    alertViewModel.registerAlert(storedAlert, result -> {
                        AlertActions.applyRegistration(storedAlert, result.getData());
                        return null;
                    });
                    reloadAlerts();
                } else {
                    getRealm().executeTransaction(realm -> {
                        storedAlert.setBelowEnabled(false);
                        Log.d("jdoe", "Alert " + storedAlert.getId() + " set to disabled.");
                    });
                    Toast.makeText(context, R.string.alert_disabled, Toast.LENGTH_SHORT).show();

                    alertViewModel.unregisterAlert(storedAlert, result -> null);
                    reloadAlerts();
                }
                // The new switch state is logged as the string "true" or "false".
                AnalyticsEvent event = new AnalyticsEvent();
                event.putString(AnalyticsParam.FirebaseScreenName, "screen_alert_list");
                event.putString(AnalyticsParam.AlertToggle, "" + enabled);
                Analytics.logEvent(AlertAction.AlertListToggle, event);
            }

        }

        /**
         * When offline, nothing changes. Otherwise the button is disabled until the unregister
         * callback runs, so repeated taps do not send more requests.
         */
        private void onDeleteClicked(@NonNull AlertViewHolder holder, PriceAlert alert, View view) {
            if (!NetworkStatus.isConnected()) {
                ToastUtils.show(R.string.no_internet_connection);
                return;
            }

            holder.deleteButton.setEnabled(false);
            // The callback ignores the contents of the result. Once it runs, the local alert is
            // removed and onAlertRemoved refreshes the rows and the menu.
            alertViewModel.unregisterAlert(alert, result -> {
                holder.deleteButton.setEnabled(true);
                AlertActions.removeLocal(alert, this::onAlertRemoved);
                return null;
            });
            // Runs before the callback, so the row stays in the list until the local removal
            // completes.
            reloadAlerts();

            logEvent(AlertAction.AlertListDeleteAlert);
        }

        /**
         * Returns Unit, as null, so it can be passed as a Kotlin function reference.
         * invalidateMenu hides the delete action once the last alert is gone.
         */
        private Unit onAlertRemoved() {
            reloadAlerts();
            invalidateMenu();
            return null;
        }

        /**
         * Orders alerts by the display name of their coin, ignoring case, so "bitcoin" comes
         * before "Ethereum". An alert whose slug has no CoinInfo row gets "" and sorts before
         * every named coin.
         */
        private int comparePortfolios(PriceAlert o1, PriceAlert o2) {
            CoinInfo coin1 = getRealm().where(CoinInfo.class).equalTo("slug", o1.getCoinName()).findFirst();
            CoinInfo coin2 = getRealm().where(CoinInfo.class).equalTo("slug", o2.getCoinName()).findFirst();

            String name1 = coin1 != null ? coin1.getName() : "";
            String name2 = coin2 != null ? coin2.getName() : "";

            return name1.compareToIgnoreCase(name2);
        }

        /**
         * Looks up the row's child views once, when the holder is created, so binds reuse them.
         */
        static class AlertViewHolder extends RecyclerView.ViewHolder {
            ImageView deleteButton;
            ImageView logo;
            SwitchCompat enabledSwitch;
            TextView titleView;
            TextView conditionsView;
            TextView optionsView;
            ViewGroup contentView;
            View noteLayout;
            TextView noteText;

            AlertViewHolder(@NonNull View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.content_view);
                logo = itemView.findViewById(R.id.logo);
                titleView = itemView.findViewById(R.id.title);
                conditionsView = itemView.findViewById(R.id.conditions);
                optionsView = itemView.findViewById(R.id.additional_options);
                enabledSwitch = itemView.findViewById(R.id.alertenabled);
                deleteButton = itemView.findViewById(R.id.alertdelete);
                noteLayout = itemView.findViewById(R.id.layout_note);
                noteText = itemView.findViewById(R.id.tv_note);
            }
        }
    }

    /**
     * Receives the selected alert's id. The fragment wires it to editAlert.
     */
    public interface AlertClickListener {
        void onAlertSelected(String alertGuid);
    }
}
