/*
 * Shows one coin's price alerts from Realm in a list and lets the user switch each one on or off,
 * open it for editing, delete it from a long-press menu, or add a new one. onCreateView reads the
 * coin arguments and builds the adapter. onViewCreated wires the list, its footer add button, item
 * clicks and the context menu. onResume registers for ALERTS_CHANGED broadcasts, reloads the list,
 * and for subscribers starts an exchange-pair fetch. onPause undoes this and closes the Realm,
 * which getRealm reopens on the next use.
 */
package unnamed;

import android.content.BroadcastReceiver;
import com.bumptech.glide.signature.ObjectKey;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import com.google.gson.JsonObject;
import io.reactivex.observers.DisposableSingleObserver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.bumptech.glide.Glide;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;

public class AlertsFragment extends BaseFragment implements AlertTypeDialog.AlertTypeCallback {
    private AlertAdapter adapter;
    private String alertSymbol;
    private String coinSlug;
    private Realm realm;
    private final AlertViewModel alertManager = KoinUtils.get(AlertViewModel.class);
    /**
     * Holds the latest exchange-pair request so the next fetch receives it and onPause can dispose
     * it; stays null until loadAlerts starts a fetch.
     */
    private DisposableSingleObserver<HashMap<String, JsonObject>> alertsRequest = null;
    /**
     * Reloads the list from Realm whenever an ALERTS_CHANGED broadcast arrives; it is registered
     * only between onResume and onPause.
     */
    private BroadcastReceiver alertsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertsFragment.this.refreshAlerts();
        }
    };

    /**
     * Lists detached copies of this coin's alerts, newest first, so rows stay readable after
     * onPause closes the Realm; edits go through a fresh managed query instead.
     */
    private class AlertAdapter extends ArrayAdapter<PriceAlert> {

        /**
         * Cached child views of one row, stored as the row's tag so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            ViewGroup contentView;
            ImageView logoView;
            TextView titleView;
            TextView conditionsView;
            TextView optionsView;
            SwitchCompat enabledSwitch;
            View noteLayout;
            TextView noteView;
        }

        /**
         * Handles a tap on a row's switch and reads the switch's new state from view. Turning it
         * off clears the enabled flag at once and unregisters the alert, reloading when that
         * finishes. Turning it on can be refused by the plan limit or by a threshold check. Each
         * refusal sets the switch back to off before returning, so the stored flag and the switch
         * agree.
         */
        private void toggleAlert(final PriceAlert alert, ViewHolder viewHolder, final View view) {
            // The adapter holds unmanaged copies, so the alert is fetched again by id to get an
            // object a write transaction can change; if it has been deleted meanwhile, nothing
            // happens.
            final PriceAlert priceAlert = AlertsFragment.this.getRealm().where(PriceAlert.class).equalTo("id", alert.getId()).findFirst();
            if (priceAlert == null) {
                return;
            }
            if (!((SwitchCompat) view).isChecked()) {
                AlertsFragment.this.getRealm().executeTransaction(transactionRealm -> priceAlert.setBelowEnabled(false));
                Toast.makeText(AlertsFragment.this.getActivity(), R.string.alert_disabled, Toast.LENGTH_SHORT).show();
                AlertsFragment.this.alertManager.unregisterAlert(alert, outcome -> onAlertRemoved(outcome));
                return;
            }
            // Counts every stored alert, for any coin and whether enabled or not, including this
            // one; with a limit of 5 and 5 stored alerts the switch is refused.
            if (AlertsFragment.this.getRealm().where(PriceAlert.class).count() >= PlanLimits.getAlertLimit()) {
                String message = AlertsFragment.this.getResources().getString(R.string.msg_too_many_exchange_by_plan_limit_alerts) + " " + PlanLimits.getAlertLimit() + " " + AlertsFragment.this.getResources().getString(R.string.msg_too_many_exchange_by_plan_limit2_alerts);
                // Users on the highest plan get only a toast; others get the upgrade prompt
                // anchored to the switch.
                if (BillingUtils.isHighestPlan()) {
                    Toast.makeText(AlertsFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                } else {
                    ChainUiUtils.showUpgradeMessage(AlertsFragment.this.requireActivity(), view, message);
                }
                viewHolder.enabledSwitch.setChecked(false);
                return;
            }
            // Only alerts with a check interval of exactly 1000 ms are compared with the coin's
            // current value, and only when the coin is found in Realm.
            if (alert.getCheckIntervalMs() == 1000) {
                CoinInfo coinInfo = AlertsFragment.this.getRealm().where(CoinInfo.class).equalTo("slug", alert.getCoinName()).findFirst();
                if (coinInfo != null) {
                    double currentValue = 0.0d;
                    boolean shortFormat = false;
                    // Color levels 100, 200 and 300 pick price, volume and market cap, with the
                    // last two formatted in short form; any other level leaves the value at 0.
                    switch (alert.getColorLevel()) {
                        case 100:
                            currentValue = coinInfo.getPrice(ChainUiUtils.getDisplayCurrency(), alert.getCurrency());
                            break;
                        case 200:
                            currentValue = coinInfo.getVolume(ChainUiUtils.getDisplayCurrency(), alert.getCurrency());
                            shortFormat = true;
                            break;
                        case 300:
                            currentValue = coinInfo.getMarketCap(ChainUiUtils.getDisplayCurrency(), alert.getCurrency());
                            shortFormat = true;
                            break;
                    }
                    String formattedValue = ChainUiUtils.formatCurrencyValue(currentValue, alert.getCurrency(), false, false, shortFormat, false);
                    // A zero threshold is skipped. An upper threshold must lie above the current
                    // value and a lower one below it: with a price of 50, an upper threshold of 40
                    // is refused and 60 passes.
                    if (alert.getUpperThreshold() != 0.0f && alert.getUpperThreshold() <= currentValue) {
                        Toast.makeText(getContext(), AlertsFragment.this.getString(R.string.must_be_more_than, formattedValue), Toast.LENGTH_SHORT).show();
                        viewHolder.enabledSwitch.setChecked(false);
                        return;
                    } else if (alert.getLowerThreshold() != 0.0f && alert.getLowerThreshold() >= currentValue) {
                        Toast.makeText(getContext(), AlertsFragment.this.getString(R.string.must_be_less_than, formattedValue), Toast.LENGTH_SHORT).show();
                        viewHolder.enabledSwitch.setChecked(false);
                        return;
                    }
                }
            }
            // aboveEnabled and triggered are set only for a nonzero upper or lower threshold,
            // while belowEnabled, the flag the switch shows, is set every time.
            AlertsFragment.this.getRealm().executeTransaction(transactionRealm -> {
                if (priceAlert.getUpperThreshold() != 0.0f) {
                    priceAlert.setAboveEnabled(true);
                }
                if (priceAlert.getLowerThreshold() != 0.0f) {
                    priceAlert.setTriggered(true);
                }
                priceAlert.setBelowEnabled(true);
            });
            Toast.makeText(AlertsFragment.this.getActivity(), R.string.alert_enabled, Toast.LENGTH_SHORT).show();
            // The registration result is ignored; the list is reloaded right away from the flags
            // just written.
            AlertsFragment.this.alertManager.registerAlert(priceAlert, result -> null);
            AlertsFragment.this.refreshAlerts();
        }

        /**
         * Replaces the rows with a fresh query; change notification is turned off so clear and
         * addAll don't each redraw, and the single notifyDataSetChanged shows the new rows.
         */
        public void reload() {
            setNotifyOnChange(false);
            clear();
            addAll(AlertsFragment.this.getRealm().copyFromRealm(AlertsFragment.this.getRealm().where(PriceAlert.class).equalTo("coinName", AlertsFragment.this.coinSlug).sort("createdAt", Sort.DESCENDING).findAll()));
            notifyDataSetChanged();
        }

        /**
         * Callback for unregisterAlert: reloads the list whatever the outcome and returns null for
         * Unit.
         */
        private Unit onAlertRemoved(Outcome outcome) {
            AlertsFragment.this.refreshAlerts();
            return null;
        }

        @Override
        public android.view.View getView(int position, android.view.View view, ViewGroup viewGroup) {
            final PriceAlert priceAlert = getItem(position);
            if (priceAlert != null) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_alert, (ViewGroup) null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.contentView = (ViewGroup) view.findViewById(R.id.content_view);
                    viewHolder.logoView = (ImageView) view.findViewById(R.id.logo);
                    viewHolder.titleView = (TextView) view.findViewById(R.id.title);
                    viewHolder.conditionsView = (TextView) view.findViewById(R.id.conditions);
                    viewHolder.optionsView = (TextView) view.findViewById(R.id.additional_options);
                    viewHolder.enabledSwitch = (SwitchCompat) view.findViewById(R.id.alertenabled);
                    viewHolder.noteLayout = view.findViewById(R.id.layout_note);
                    viewHolder.noteView = (TextView) view.findViewById(R.id.tv_note);
                    view.setTag(viewHolder);
                }
                final ViewHolder holder = (ViewHolder) view.getTag();
                holder.titleView.setText(priceAlert.getTitle());
                // The signature changes every three days so cached logos get refreshed.
                Glide.with(holder.contentView).load(ApiHosts.url("https://logos.example/api/coin-logo?coinslug=") + priceAlert.getCoinName()).signature(new ObjectKey((int) Math.ceil(System.currentTimeMillis() / 259200000.0d))).placeholder(MyGlideModule.createDefaultShimmer(getContext())).into(holder.logoView);
                holder.conditionsView.setText(priceAlert.buildDescription());
                holder.optionsView.setText(priceAlert.describeFlags());
                holder.enabledSwitch.setChecked(priceAlert.isBelowEnabled());
                // Skips the thumb animation so a recycled row shows its new state at once.
                holder.enabledSwitch.jumpDrawablesToCurrentState();
                // A click listener rather than a checked-change listener, so the setChecked calls
                // here and in toggleAlert don't start toggleAlert again; it is set on each bind so
                // it refers to this row's current alert.
                holder.enabledSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view2) {
                        toggleAlert(priceAlert, holder, view2);
                    }
                });
                // Rows without a note hide the note area.
                holder.noteLayout.setVisibility(priceAlert.hasNote() ? View.VISIBLE : View.GONE);
                holder.noteView.setText(priceAlert.getNote());
            }
            return view;
        }

        private AlertAdapter(Context context) {
            super(context, R.layout.item_alert);
        }
    }

    /**
     * Opens the default Realm on first use and again after onPause has closed it, so callers get
     * an open instance after a pause too.
     */
    private Realm getRealm() {
        Realm realm = this.realm;
        if (realm == null || realm.isClosed()) {
            this.realm = Realm.getDefaultInstance();
        }
        return this.realm;
    }

    /**
     * Starts the alert editor in create mode for the chosen type, passing this coin's slug and
     * symbol, and records the add event.
     */
    private void openAlertEditor(String alertType) {
        Intent intent = new Intent(getActivity(), FlowActivity.class);
        intent.putExtra("alertType", alertType);
        intent.putExtra("alertSlug", this.coinSlug);
        intent.putExtra("alertSym", this.alertSymbol);
        intent.putExtra("alertProcess", AlertProcess.Create.name());
        intent.putExtra("type", 3);
        startActivity(intent);
        trackEvent(AlertAction.TabAddAlert);
    }

    /**
     * The dialog is shown only when all three hold: stored alerts reach the limit, enabled alerts
     * reach it too, and the user is on the highest plan, e.g. a limit of 10 with 10 stored and 10
     * enabled on the top plan. Otherwise the type picker sheet opens.
     */
    private void onAddClicked(android.view.View view) {
        if (getRealm().where(PriceAlert.class).count() < PlanLimits.getAlertLimit() || getRealm().where(PriceAlert.class).equalTo("belowEnabled", Boolean.TRUE).count() < PlanLimits.getAlertLimit() || !BillingUtils.isHighestPlan()) {
            // The parent fragment is cast to DetailHost; when there is no parent, nothing is
            // shown.
            DetailHost detailHost = (DetailHost) getParentFragment();
            if (detailHost != null) {
                AlertTypeSelectorBottomSheet alertTypeSelectorSheet = new AlertTypeSelectorBottomSheet();
                alertTypeSelectorSheet.setOnAlertTypeSelectedListener(type -> openAlertEditor(type));
                alertTypeSelectorSheet.show(getChildFragmentManager(), "BottomSheetAlertTypeSelectorFragment");
                return;
            }
            return;
        }
        new AlertTypeDialog(this).showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Opens the editor in update mode for the tapped alert, identified by its id.
     */
    private void onAlertClicked(AdapterView<?> adapterView, android.view.View view, int position, long id) {
        Intent intent = new Intent(getActivity(), FlowActivity.class);
        intent.putExtra("alertGuid", this.adapter.getItem(position).getId());
        intent.putExtra("alertProcess", AlertProcess.Update.name());
        intent.putExtra("type", 3);
        getActivity().startActivity(intent);
    }

    /**
     * Redraws the current rows without querying Realm again; used as the callback once exchange
     * pairs arrive.
     */
    private void refreshAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Both arguments must be read back with the same keys in onCreateView.
     */
    public static AlertsFragment newInstance(String alertSymbol, String coinSlug) {
        AlertsFragment alertsFragment = new AlertsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("", alertSymbol);
        bundle.putString("coinSlug", coinSlug);
        alertsFragment.setArguments(bundle);
        return alertsFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setScreenName(ScreenName.DetailedTabAlert);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Expects the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        this.alertSymbol = getArguments().getString("");
        this.coinSlug = getArguments().getString("coinSlug");
        // Until this runs the adapter is null, which refreshAlerts guards against.
        this.adapter = new AlertAdapter(getActivity());
        return layoutInflater.inflate(R.layout.fragment_detail_tab_alerts, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts reach only a resumed
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.alertsReceiver, new IntentFilter(AlertActions.ALERTS_CHANGED));
        refreshAlerts();
        // Exchange-pair loading is for subscribers only; onPause checks the same condition before
        // cancelling the fetch.
        if (BillingUtils.isSubscribed()) {
            loadAlerts();
        }
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ListView listView = (ListView) view.findViewById(R.id.list_alerts);
        android.view.View footer = LayoutInflater.from(getActivity()).inflate(R.layout.add_button_no_border, (ViewGroup) null, false);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footer);
        ((Button) footer.findViewById(R.id.button_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(android.view.View view2) {
                AlertsFragment.this.onAddClicked(view2);
            }
        });
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterView, android.view.View view2, int position, long id) {
                AlertsFragment.this.onAlertClicked(adapterView, view2, position, id);
            }
        });
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    /**
     * Builds one exchange group per distinct aggregation mode among this coin's alerts, skipping
     * "AVG". For each group, the inner query matches on the mode alone, so symbol pairs come from
     * alerts of any coin with that mode. Nothing is fetched when no group is found; otherwise the
     * previous request is passed in with a callback that redraws the list.
     */
    public void loadAlerts() {
        ArrayList arrayList = new ArrayList();
        Iterator exchanges = getRealm().where(PriceAlert.class).equalTo("coinName", this.coinSlug).notEqualTo("aggregationMode", "AVG").distinct("aggregationMode").findAll().iterator();
        while (exchanges.hasNext()) {
            PriceAlert priceAlert = (PriceAlert) exchanges.next();
            NetworkStatus.ExchangeGroup exchangeGroup = new NetworkStatus.ExchangeGroup();
            exchangeGroup.exchangeName = priceAlert.getAggregationMode();
            Iterator pairs = getRealm().where(PriceAlert.class).equalTo("aggregationMode", priceAlert.getAggregationMode()).findAll().iterator();
            while (pairs.hasNext()) {
                PriceAlert priceAlert2 = (PriceAlert) pairs.next();
                // Symbols and currencies are added in pairs, so index i of both lists comes from
                // the same alert.
                exchangeGroup.firstSymbols.add(CurrencyUtils.normalizeSymbol(priceAlert2.getCoinSymbol()));
                exchangeGroup.secondSymbols.add(CurrencyUtils.normalizeSymbol(priceAlert2.getCurrency()));
            }
            arrayList.add(exchangeGroup);
        }
        if (arrayList.isEmpty()) {
            return;
        }
        this.alertsRequest = NetworkStatus.fetchExchangePairs(this.alertsRequest, () -> refreshAdapter(), arrayList);
    }

    public void cancelPendingFetch() {
        DisposableSingleObserver<HashMap<String, JsonObject>> observer = this.alertsRequest;
        if (observer != null) {
            observer.dispose();
        }
    }

    public void refreshAlerts() {
        AlertAdapter alertAdapter = this.adapter;
        if (alertAdapter != null) {
            alertAdapter.reload();
        }
    }

    @Override
    public void onPause() {
        // Tears down what onResume set up. Closing the Realm leaves the list's rows readable
        // because they are detached copies, and getRealm opens a new instance when one is next
        // needed.
        if (BillingUtils.isSubscribed()) {
            cancelPendingFetch();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.alertsReceiver);
        Realm realm = this.realm;
        if (realm != null && !realm.isClosed()) {
            this.realm.close();
        }
        if (BillingUtils.isSubscribed()) {
            ExchangePair2.reset();
        }
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, android.view.View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // Only the alert list gets this menu.
        if (view.getId() == R.id.list_alerts) {
            getActivity().getMenuInflater().inflate(R.menu.menu_alertlist, contextMenu);
        }
    }

    @Override
    public void onDeleteAlertSelected() {
        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        intent.putExtra("deleteAlert", "deleteAlert");
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // Only the delete item is handled here; other items go to the default handling.
        if (menuItem.getItemId() != R.id.delete_alert) {
            return super.onContextItemSelected(menuItem);
        }
        final PriceAlert priceAlert = this.adapter.getItem(menuInfo.position);
        if (priceAlert != null) {
            // The local record is removed only after unregistering reports an outcome, but the row
            // leaves the list at once.
            this.alertManager.unregisterAlert(priceAlert, outcome -> {
                AlertActions.removeLocal(priceAlert, () -> null);
                return null;
            });
            this.adapter.remove(priceAlert);
            this.adapter.notifyDataSetChanged();
        }
        return true;
    }
}
