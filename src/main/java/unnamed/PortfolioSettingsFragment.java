/*
 * Settings screen for a single stored portfolio. It works out which portfolio to show from the
 * fragment arguments or the saved default, then lets the user rename, delete or exclude it, toggle
 * wallet transaction alerts, and manage its connected wallets and exchanges in an expandable list.
 * Most reads go through loadPortfolio, which caches a managed Realm object from the fragment's own
 * lazily opened Realm and queries again by portfolioName once that object is no longer valid.
 * Alert changes collect SelectedItem entries into the shared items list and send them through the
 * view model. The completion callbacks then update the portfolio's visible flag and the switch.
 * Changes that matter to other screens set activity result 101, adding the new portfolio name as
 * an extra after a rename or delete.
 */
package unnamed;

import android.app.Activity;
import com.bumptech.glide.signature.ObjectKey;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblabex.cryptocyrrency.widgets.PortfolioWidgetProvider;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class PortfolioSettingsFragment extends BaseFragment {

	private final WalletTransactionAlertsVM viewModel =
			KoinUtils.get(WalletTransactionAlertsVM.class);

	/**
	 * Passed through to the connect dialogs as their completion hook; the adapter's handlers
	 * answer it by setting result 101 and rebuilding the rows.
	 */
	public interface Callback {
		void onDone();
	}

	private ImageView aboutWalletIcon;
	/**
	 * Request list for alert subscribe and unsubscribe calls, shared by several methods, so each
	 * caller either clears it first or appends to what is already there.
	 */
	ArrayList<SelectedItem> items = new ArrayList<>();
	/**
	 * Holds only the most recently built entry, because every builder loop overwrites it.
	 */
	SelectedItem selectedItem;
	/**
	 * Coin slugs read from the remote wallet-alert chain list in bindPortfolio; a wallet qualifies
	 * for alerts when its blockchain is in this list or it is multichain.
	 */
	List<String> slugs = new ArrayList<>();
	private String portfolioName;
	/**
	 * Opened on demand by getRealm and closed in onPause and onDestroy; managed objects read from
	 * it stop being valid once it closes.
	 */
	private Realm realm;
	private ProgressBar progressBar;
	private Switch walletSwitch;
	private ConstraintLayout proWalletBadge;
	private Switch excludeFromAllSwitch;
	private ComparePlansCardBuilder cardBuilder;

	static void showAddWalletDialog(String portfolioName, Activity activity, FragmentManager fragmentManager, View anchor, Callback doneCallback) {
		ConnectWalletDialog.showConnectWalletDialog(portfolioName, activity, fragmentManager, anchor, doneCallback);
	}
    static void showAddExchangeDialog(String portfolioName, Activity activity, FragmentManager fragmentManager, View anchor, Callback doneCallback) {
		ExchangeConnectDialog.showConnectExchangeDialog(portfolioName, activity, fragmentManager, anchor, doneCallback);
    }

	/**
	 * Shared by callers outside this fragment: it validates the typed name, stores a new
	 * PortfolioModel and reports the chosen name through nameCallback.
	 */
	static void showCreatePortfolioDialog(Activity activity, boolean makeDefault, NameCallback nameCallback) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
		dialogBuilder.setTitle(activity.getString(R.string.create_portfolio));

		LinearLayout dialogLayout = new LinearLayout(activity);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		int px = ChainUiUtils.dpToPx(10, activity);
		TextView warnText = new TextView(activity);
		warnText.setText(R.string.enter_your_portfolio_name);
		warnText.setTextColor(activity.getResources().getColor(R.color.colorPlaceholderText));
		FrameLayout.LayoutParams textLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		textLayout.setMargins((int)(2.5*px), px, px, 2* px);
		warnText.setLayoutParams(textLayout);
		dialogLayout.addView(warnText);

		EditText input = new EditText(new ContextThemeWrapper(activity, R.style.EditTextStyle), null, 0);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText("");
		input.setHint(activity.getString(R.string.default_portfolio_name));

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(2*px, px, 2* px, 4* px);
		input.setLayoutParams(layoutParams);
		dialogLayout.addView(input);
		dialogBuilder.setView(dialogLayout);

		// The positive listener is attached in the show listener instead of here, so a rejected
		// duplicate name leaves the dialog open instead of auto-dismissing it.
		dialogBuilder.setPositiveButton(activity.getString(R.string.ok), null);
		dialogBuilder.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.cancel());
		AlertDialog dialog = dialogBuilder.create();
		dialog.setOnShowListener(dia -> {
			Button positiveButton = ((AlertDialog) dia).getButton(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(vie -> {
				// A blank or whitespace-only entry is trimmed to empty and replaced by the default
				// portfolio name, which then goes through the same duplicate check.
				String newName = input.getText().toString().trim();
				if (newName.isEmpty()) {
					newName = activity.getString(R.string.default_portfolio_name);
				}

				Realm realmInstance = AnalyticsTracker.getRealm();
				// Uniqueness is checked against the stored "name" field; a clash only shows a
				// toast and keeps the dialog up.
				if (realmInstance.where(PortfolioModel.class).equalTo("name", newName).count() > 0) {
					Toast.makeText(activity, activity.getString(R.string.entry_with_this_name_already_exists), Toast.LENGTH_SHORT).show();
				} else {
					String finalNewName = newName;
					realmInstance.executeTransaction(r -> r.copyToRealm(new PortfolioModel(finalNewName)));
					if (makeDefault) {
						Prefs.putString("default_portfolio", newName);
					}
					nameCallback.onNameChosen(newName);
					dialog.dismiss();
				}
				// This Realm instance is closed after every click, in both the duplicate and the
				// success branch.
				realmInstance.close();
			});
		});
		dialog.show();
	}

	public interface NameCallback {
		void onNameChosen(String name);
	}


	/**
	 * Cached managed portfolio; loadPortfolio replaces it whenever it is null or no longer valid.
	 */
	private PortfolioModel portfolio;
	private PortfolioConnectionsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setScreenName(ScreenName.PortfolioSetting);
		Bundle args = getArguments();
		// getArguments must be non-null here. With no name given, the name comes from a wallet
		// address or from the saved default.
		String port = args.getString("portfolioName"); //nullable
		if (port != null) {
			portfolioName = port;
		} else {
			loadInitialPortfolio();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_portfolio_settings, container, false);
	}

	@Override
	public void onDestroy() {
		if (realm != null && !realm.isClosed()) {
			realm.close();
		}
		AnalyticsTracker.closeRealm();
		// progressBar is assigned in onViewCreated, so this assumes the view was created before
		// the fragment is destroyed.
		progressBar.setVisibility(View.GONE);
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rows are rebuilt so their listeners hold objects from the current instance.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		if (realm != null && !realm.isClosed()) {
			realm.close();
		}
		AnalyticsTracker.closeRealm();
		progressBar.setVisibility(View.GONE);
		super.onPause();

	}

	/**
	 * With a walletAddress argument, the name comes from a portfolio holding that wallet.
	 * Otherwise it comes from the saved default, falling back to the default portfolio name.
	 */
	void loadInitialPortfolio(){
		Bundle args = getArguments();
		String walletAddress = args.getString("walletAddress"); // nullable

		if(walletAddress!=null){
			for(PortfolioModel portfolio:getRealm().where(PortfolioModel.class).findAll()){
				List<Wallet> wallets = portfolio.getWalletList();
				for(Wallet wallet:wallets){
					// Only the stored address is lowercased, so the argument has to be lowercase
					// already to match.
					if(wallet.getAddress().toLowerCase().equals(walletAddress)){
						portfolioName= portfolio.getDisplayName();
						// This leaves only the wallet loop. Scanning goes on through the other
						// portfolios, so if several hold the address, the last one scanned sets
						// the name. If none does, portfolioName stays null, and loadPortfolio's
						// first-portfolio fallback applies when no portfolio has that name.
						break;
					}
				}
			}
			return;
		}
		portfolioName = Prefs.getString(
				"default_portfolio",
				getString(R.string.default_portfolio_name)
		);

	}

	/**
	 * Unsubscribes alerts for this one wallet, keyed as "multichain" for multichain wallets, and
	 * onRefreshDone then resyncs the switch; bindPortfolio runs again to rebuild the alert list.
	 */
	public void selectWallet(Wallet wallet) {
		selectedItem = new SelectedItem(wallet.isMultichain() ? "multichain" : wallet.getBlockchain(), wallet.getAddress());
		items.clear();
		items.add(selectedItem);
		viewModel.unsubscribeFromWalletTransactionAlerts(new AlertRequest(items), this::onRefreshDone);
		bindPortfolio(portfolio);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.action_back)
				.setOnClickListener(this::onBackClicked);
		final EditText summary = view.findViewById(R.id.textFieldPortfolioName);
		// portfolioName was resolved in onCreate, so the field shows the name before loadPortfolio
		// might correct it below.
		summary.setText(portfolioName);
		aboutWalletIcon = view.findViewById(R.id.ic_about_wallet);
		proWalletBadge = view.findViewById(R.id.pro_wallet_badge);
		walletSwitch = view.findViewById(R.id.switch_wallet);
		excludeFromAllSwitch = view.findViewById(R.id.switch_wallet_exclude_from_all_portfolio_value);
		progressBar = view.findViewById(R.id.pr_portfolio);
		cardBuilder = new ComparePlansCardBuilder()
				.setActivity(requireActivity());

		summary.setOnClickListener(v -> {
			showRenameDialog(summary,v);
		});
		ImageView delete = view.findViewById(R.id.delete);
		delete.setOnClickListener(v -> {
			showDeleteDialog(v);
		});
		// The initial state is set before the listener is attached, so loading the stored value
		// does not trigger a write or a result.
		excludeFromAllSwitch.setChecked(loadPortfolio().isFavoriteFlag());
		excludeFromAllSwitch.setOnCheckedChangeListener(this::onExcludeChanged);

		adapter = new PortfolioConnectionsAdapter(getActivity());

		ExpandableListView listView = view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Both groups are expanded up front, so the wallet and exchange rows and their add buttons
		// show without a tap.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}


		bindPortfolio(loadPortfolio());

	}

	private void onBackClicked(View view) {
		getActivity().finish();
	}

	private void showDeleteDialog(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.AlertDialogStyle);
		builder.setMessage(R.string.delete_this_portfolio);

		builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
			deletePortfolio(dialog1, which);
		});
		builder.setNegativeButton(
				R.string.cancel,
				(dialog12, which) -> {
					dialog12.dismiss();
				}
		);
		builder.show();
		trackEvent(AnalyticsEvent2.ManageDeletePortfolio);
	}

	/**
	 * Writes the switch state to the portfolio's favorite flag and marks the result 101 so the
	 * caller reloads.
	 */
	private void onExcludeChanged(CompoundButton switchView, boolean checked) {
		AnalyticsTracker.getRealm().executeTransaction(r ->
				setExcludedFromAll(checked, r)
		);

		getActivity().setResult(101);
	}

	/**
	 * Unlike the create dialog, this one prefills the current display name and also moves the
	 * default-portfolio setting and widget bindings to the new name.
	 */
	private void showRenameDialog(EditText summary,  View view) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
		dialogBuilder.setTitle(R.string.rename);


		LinearLayout dialogLayout = new LinearLayout(getActivity());
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		int px = ChainUiUtils.dpToPx(10, getActivity());
		TextView warnText = new TextView(getActivity());
		warnText.setText(R.string.enter_your_portfolio_name);
		warnText.setTextColor(getActivity().getResources().getColor(R.color.colorPlaceholderText));
		FrameLayout.LayoutParams textLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		textLayout.setMargins((int)(2.5*px), px, px, 2* px);
		warnText.setLayoutParams(textLayout);
		dialogLayout.addView(warnText);

		EditText input = new EditText(new ContextThemeWrapper(getActivity(), R.style.EditTextStyle), null, 0);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setHint(getString(R.string.default_portfolio_name));

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(2*px, px, 2* px, 4* px);
		input.setLayoutParams(layoutParams);
		dialogLayout.addView(input);
		input.setText(loadPortfolio().getDisplayName());
		dialogBuilder.setView(dialogLayout);


		dialogBuilder.setPositiveButton(getString(R.string.ok), null);
		dialogBuilder.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.cancel());
		AlertDialog dialog = dialogBuilder.create();
		dialog.setOnShowListener(dia -> {
			Button positiveButton = ((AlertDialog) dia).getButton(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(vie -> {
				// The comparison happens before blank input is replaced. For example, clearing the
				// field gives "", which differs from the old name and then becomes the default
				// name.
				String initialName = portfolioName;

				String newName = input.getText().toString().trim();

				if(newName.equals(initialName)) {
					dialog.dismiss();
					return;
				}

				if (newName.isEmpty()) {
					newName = getString(R.string.default_portfolio_name);
				}

				// checks for db


				long existing = getRealm().where(PortfolioModel.class).equalTo("name", newName).count();
				// A clash with any existing name, the default name included, only shows a toast
				// and leaves the dialog open.
				if (existing > 0) {
					Toast.makeText(getActivity(), R.string.entry_with_this_name_already_exists, Toast.LENGTH_SHORT).show();

				} else {


					// rename portfolio part
					String oldName = loadPortfolio().getDisplayName();
					// If the portfolio being renamed is the saved default, the setting follows the
					// new name so the default still resolves.
					String defaultName = Prefs.getString(
							"default_portfolio",
							getString(R.string.default_portfolio_name)
					);
					if (defaultName.equals(oldName)) {
						Prefs.putString("default_portfolio", newName);
					}

					String finalNewName = newName;
					// The rename has to run inside a write transaction because it changes a
					// managed object.
					getRealm().executeTransaction(r -> {
						renamePortfolio(finalNewName, r);
					});

					// Update widgets that reference this portfolio
					try {
						// Failures here are swallowed so the rename still completes when widget
						// lookup throws.
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.getAppContext());
						ComponentName thisWidget = new ComponentName(App.getAppContext(), PortfolioWidgetProvider.class);
						int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

						// Use the stored widgetId-based key pattern to find and update matching widgets
						for (int widgetId : appWidgetIds) {
							// Per-widget keys are the WidgetPortfolio prefix plus the widget id
							// plus "_name". For widget id 7 that is prefix + "7_name", and it is
							// repointed only when it held the old name.
							String widgetKey = SettingKey.WidgetPortfolio.getKey() + widgetId + "_name";
							String widgetPortfolioName = Prefs.getString(widgetKey, "");

							if (widgetPortfolioName.equals(oldName)) {
								// Update the widget's portfolio name
								Prefs.putString(widgetKey, newName);
							}
						}
					} catch (Exception e) {
					}

					// Local state and UI update
					portfolioName = newName;
					// The caller receives the new name under "new_porfolio_name" together with
					// result 101.
					Intent i = new Intent();
					i.putExtra("new_porfolio_name", newName);
					getActivity().setResult(101, i);
					summary.setText(portfolioName);
					dialog.dismiss();
				}

			});
		});
		dialog.show();
		trackEvent(AnalyticsEvent2.ManageEdit);
	}

	/**
	 * refreshItems runs before clearPortfolio because buildItemList reads the portfolio's
	 * wallets, which clearAll acts on afterwards. The result then names the portfolio with the
	 * highest totalValueFiat, or "" when none is found.
	 */
	private void deletePortfolio(DialogInterface dialog1, int which) {
		// Alerts for this portfolio's wallets are unsubscribed before clearAll runs, because the
		// request list is built from those wallets.
		progressBar.setVisibility(View.VISIBLE);

		refreshItems(true);

		AnalyticsTracker.getRealm().executeTransaction(this::clearPortfolio);


		progressBar.setVisibility(View.GONE);

		Intent i = new Intent();
		// The name handed back is that of the first portfolio sorted by "invested" descending, or
		// "" when the query finds none.
		PortfolioModel firstPortfolio = getRealm()
				.where(PortfolioModel.class)
				.sort("invested", Sort.DESCENDING)
				.findFirst();
		String name = firstPortfolio != null
				? firstPortfolio.getDisplayName()
				: "";
		i.putExtra("new_porfolio_name", name);
		getActivity().setResult(101, i);
		getActivity().finish();
	}


	/**
	 * Must run inside a write transaction; it acts on the cached portfolio from loadPortfolio, not
	 * on the r argument.
	 */
	private void renamePortfolio(String newName, Realm r) {
		loadPortfolio().setNameFrom(newName);
	}

	private void setExcludedFromAll(boolean checked, Realm r) {
		PortfolioModel p = loadPortfolio();
		p.setFavoriteFlag(checked);
	}

	/**
	 * Called only from deletePortfolio's transaction, after refreshItems has captured the wallet
	 * list.
	 */
	private void clearPortfolio(Realm r) {
		PortfolioModel p = loadPortfolio();
		p.clearAll();
	}

	/**
	 * state true is the delete path and unsubscribes every eligible wallet. state false is the
	 * switch-off path and first drops entries via removeAlreadyAdded. onToggleDone then updates
	 * the UI only for false.
	 */
	private void refreshItems(Boolean state) {
		items.clear();
		buildItemList();
		if (!state) removeAlreadyAdded();
		viewModel.unsubscribeFromWalletTransactionAlerts(
				new AlertRequest(items),
				r -> onToggleDone(state, r)
		);

	}

	/**
	 * Premium users get the badge instead of the info icon and their switch is not set from the
	 * stored flag. Free users see the switch mirror isShown.
	 */
	private void bindPortfolio(PortfolioModel portfolioModel) {
		String blockchainInfo = ApiKeys.getWalletAlertChains();
		if(BillingUtils.isPremium()){
			aboutWalletIcon.setVisibility(View.INVISIBLE);
			proWalletBadge.setVisibility(View.VISIBLE);
		}else {
			walletSwitch.setChecked(portfolioModel.isShown());
		}

		JsonArray json = new JsonArray();
		// An empty config string yields no chains, so slugs gains nothing and no wallet qualifies
		// except multichain ones.
		if (!blockchainInfo.isEmpty()) {
			json = JsonParser.parseString(blockchainInfo).getAsJsonArray();
		}

		List<FeatureDialog.Item> alertList =
				new ArrayList<>();

		for (JsonElement element : json) {

			// Each config entry must be an object with "blockchain_name" and "coinslug"; the name
			// labels the feature item and the slug gates wallet eligibility.
			RemoteConfigWalletItem chainInfo = new RemoteConfigWalletItem(
					element.getAsJsonObject().get("blockchain_name").getAsString(),
					element.getAsJsonObject().get("coinslug").getAsString()
			);

			FeatureDialog.Item item =
					new FeatureDialog.Item(
							chainInfo.getBlockchain_name(),
							"",
							R.drawable.block_shin_ic_confirm
					);

			slugs.add(element.getAsJsonObject().get("coinslug").getAsString());

			alertList.add(item);
		}

		// buildItemList appends to items without clearing it, so entries from earlier calls
		// remain.
		buildItemList();
		setClickListeners(alertList);
	}

	private Unit onRefreshDone(AlertResponse refreshResult) {

		AnalyticsTracker.getRealm().executeTransaction(this::syncWalletsToggle);
		return null;
	}

	/**
	 * Ends with the flag and the switch on if the portfolio has no wallets or any wallet
	 * qualifies. A non-qualifying wallet switches both off until a qualifying one later in the
	 * loop turns them back on, so with none qualifying they end off. For example, [solana,
	 * ethereum] with slugs [ethereum] ends on.
	 */
	private void syncWalletsToggle(Realm r) {

		portfolio.setVisibleFlag(true);
		walletSwitch.setChecked(true);

		for (Wallet w : portfolio.getWalletsSorted()) {
				if (slugs.contains(w.getBlockchain()) || w.isMultichain()) {
						portfolio.setVisibleFlag(true);
						walletSwitch.setChecked(true);
						break;
					}
				portfolio.setVisibleFlag(false);
				walletSwitch.setChecked(false);
				progressBar.setVisibility(View.GONE);
			}
	}

	/**
	 * Runs on every bindPortfolio call and replaces the previous listeners. The switch uses a
	 * click listener, so setChecked calls made in code never re-enter onSwitchChanged.
	 */
	private void setClickListeners(List<FeatureDialog.Item> alertList) {


		proWalletBadge.setOnClickListener(v -> {
			onProBadgeClicked(alertList, v);
		});

		aboutWalletIcon.setOnClickListener(v -> {
			showCompareSheet(alertList, v);
		});


			walletSwitch.setOnClickListener(v -> {
				onSwitchChanged(alertList, v);
			});


	}

	private void onProBadgeClicked(List<FeatureDialog.Item> alertList, View v) {
		openSelectionSheet(alertList);
	}

	private void showCompareSheet(List<FeatureDialog.Item> alertList, View v) {
		CompareSheet sheet =
				new CompareSheet(alertList);

		sheet.show(requireActivity().getSupportFragmentManager());
	}

	/**
	 * Premium users have the switch reset and get the selection sheet instead. Free users store
	 * the new visible flag, then subscribe (switch on) or unsubscribe (switch off) the eligible
	 * wallets.
	 */
	private void onSwitchChanged(List<FeatureDialog.Item> alertList, View v) {
		items.clear();
		buildItemList();

		if (BillingUtils.isPremium()) {

			walletSwitch.setChecked(false);
			openSelectionSheet(alertList);

		} else {

			// normal behavior
			AnalyticsTracker.getRealm().executeTransaction(r -> {
				portfolio.setVisibleFlag(
						walletSwitch.isChecked()
				);
			});

			// The flag is already stored; with no eligible wallets nothing is sent, so the
			// progress bar is never shown.
			if(items.isEmpty()) return;

			progressBar.setVisibility(View.VISIBLE);
			if (!items.isEmpty()) {
				if (walletSwitch.isChecked()) {
					reloadItems();
				} else {
					refreshItems(false);
				}
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Acts only while the portfolio reports isShown. It removes from items each wallet entry that
	 * matches by SelectedItem's equals, so those wallets are left out of the unsubscribe request.
	 */
	private void removeAlreadyAdded() {

		if(loadPortfolio().isShown()) {
			for (Wallet wallet : loadPortfolio().getWalletsSorted()) {
				selectedItem = new SelectedItem(wallet.isMultichain() ? "multichain" : wallet.getBlockchain(), wallet.getAddress());
				if (items.contains(selectedItem)) {
					items.remove(selectedItem);
				}
			}
		}
	}

	/**
	 * Rebuilds items from scratch and subscribes them; onIncludeDone then marks the portfolio
	 * visible.
	 */
	private void reloadItems() {
		items.clear();
		buildItemList();
		viewModel.subscribeToWalletTransactionAlerts(
				new AlertRequest(items),
				r -> onIncludeDone(r)
		);
	}

	/**
	 * Keeps wallets whose blockchain is in slugs, or which are multichain. With slugs [ethereum],
	 * an ethereum wallet 0xab gives ("ethereum", "0xab"), and any multichain wallet gives
	 * ("multichain", its address).
	 */
	private void buildItemList() {

		for (Wallet wallet : loadPortfolio().getWalletsSorted()) {
			if(slugs.contains(wallet.getBlockchain()) || wallet.isMultichain()) {

				selectedItem = new SelectedItem(wallet.isMultichain() ? "multichain" : wallet.getBlockchain(), wallet.getAddress());
				items.add(selectedItem);

			}
		}
	}


	/**
	 * Turns the flag and the switch on only once the subscription callback arrives, then hides the
	 * progress bar shown in onSwitchChanged.
	 */
	private Unit onIncludeDone(AlertResponse refreshResult) {

		AnalyticsTracker.getRealm().executeTransaction(this::setIncluded);
		progressBar.setVisibility(View.GONE);
		return null;
	}

	private void setIncluded(Realm r) {
		portfolio.setVisibleFlag(true);
		walletSwitch.setChecked(true);
	}

	private void openSelectionSheet(List<FeatureDialog.Item> alertList) {
		new FeatureDialog(
				requireContext(),
				cardBuilder.buildPlanCard(
						SectionType.WalletAlerts.INSTANCE,
						alertList,
						true
				),
				this::openFlow
		).show();
	}

	/**
	 * Opens the purchase flow with a fixed type extra; the card type passed in is not read.
	 */
	private void openFlow(FeatureDialog.PurchaseCardType purchaseCardType) {

		Intent intent = new Intent(
				getContext(),
				FlowActivity.class
		);
		intent.putExtra("type", 8);
		startActivity(intent);
	}


	/**
	 * Only the switch-off path changes state. On the delete path the portfolio is being cleared,
	 * so its flag is left alone.
	 */
	private Unit onToggleDone(Boolean state, AlertResponse refreshResult) {

		AnalyticsTracker.getRealm().executeTransaction(r -> {
			if (!state) {
				portfolio.setVisibleFlag(false);
				walletSwitch.setChecked(false);
				progressBar.setVisibility(View.GONE);
			}


		});
		return null;
	}

	/**
	 * Looks up the portfolio by name. If no portfolio has that name, it takes the first stored
	 * one, or creates the default portfolio when none exist, and adopts that portfolio's display
	 * name.
	 */
	private PortfolioModel loadPortfolio() {
		if (portfolio != null && portfolio.isValid()) return portfolio;

		portfolio = getRealm().where(PortfolioModel.class).equalTo("name", portfolioName).findFirst();
		if (portfolio == null) {
			portfolio = getRealm().where(PortfolioModel.class).findFirst();
			if(portfolio == null){
				// createDefaultPortfolio assigns the managed copy to the portfolio field, which is
				// why the next line can read its name.
				getRealm().executeTransaction(r -> {
					createDefaultPortfolio(r);
				});
			}

			portfolioName = portfolio.getDisplayName();
		}
		return portfolio;
	}

	/**
	 * Reopens the default instance after onPause or onDestroy closed it, so callers never get a
	 * closed Realm from here.
	 */
	private Realm getRealm() {
		if (this.realm == null || this.realm.isClosed()) this.realm = Realm.getDefaultInstance();

		return this.realm;
	}

	private void createDefaultPortfolio(Realm realm) {
		PortfolioModel model = new PortfolioModel(getString(R.string.default_portfolio_name));
		portfolio = realm.copyToRealm(model);
	}

	/**
	 * Group 0 lists wallets and group 1 lists exchanges. Each group ends with an extra row holding
	 * an add button.
	 */
	class PortfolioConnectionsAdapter extends BaseExpandableListAdapter {
		private final int walletGroupType = 0;
		private final int exchangeGroupType = 1;
		private final Context context;

		private PortfolioConnectionsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int listPosition) {
			if (listPosition == 0){
                // One more than the wallet count for the trailing add row; 3 wallets give 4
                // children.
                return loadPortfolio().getWalletsSorted().size() + 1;
            } else if (listPosition == 1){
                return loadPortfolio().getExchangeList().size() + 1;
            }
			return 0;
		}

		@Override
		public Object getGroup(int listPosition) {
			return null;
		}

		@Override
		public Object getChild(int listPosition, int expandedListPosition) {
			// The add row's position equals the list size, so it has no backing object and null is
			// returned.
			if (listPosition == walletGroupType && expandedListPosition < loadPortfolio().getWalletsSorted().size())
				return loadPortfolio().getWalletsSorted().get(expandedListPosition);
			else if (listPosition == exchangeGroupType && expandedListPosition < loadPortfolio().getExchangeList().size())
				return loadPortfolio().getExchangeList().get(expandedListPosition);
			return null;
		}

		@Override
		public long getGroupId(int listPosition) {
			return listPosition;
		}

		@Override
		public long getChildId(int listPosition, int expandedListPosition) {
			return expandedListPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Child ids are plain positions that shift when a connection is removed, so they are
			// not stable.
			return false;
		}

		@Override
		public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent){
			LayoutInflater listInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new header view is inflated on every call, and convertView is not reused.
			convertView = listInflater.inflate(R.layout.item_portfolio_connections_group, null);

			String listGroupHeader;
			if (listPosition == walletGroupType) {
				listGroupHeader = getString(R.string.connected_wallets);
			} else {
				listGroupHeader = getString(R.string.connected_exchanges);
			}

			TextView listGroupHeaderName = convertView.findViewById(R.id.lblListHeader);
			listGroupHeaderName.setText(listGroupHeader);

			return convertView;
		}

		@Override
		public View getChildView(
				int listPosition,
				int expandedListPosition,
				boolean isLastChild,
				View convertView, ViewGroup parent) {
			View result;
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			// Position equal to the list size marks the trailing add row; its button routes by
			// group through onAddClicked.
			if ((listPosition == walletGroupType && expandedListPosition == loadPortfolio().getWalletsSorted().size())
					|| (listPosition == exchangeGroupType && expandedListPosition == loadPortfolio().getExchangeList().size())) {


				result = inflater.inflate(R.layout.add_button_no_border, null);

				Button addButton =
						result.findViewById(R.id.button_add);

				addButton.setOnClickListener(v -> onAddClicked(listPosition, v));
				return result;
			}

			result = inflater.inflate(R.layout.item_portfolio_connection, null);

			ImageView icon = result.findViewById(R.id.icon);
			TextView title = result.findViewById(R.id.title);
			TextView subtitle = result.findViewById(R.id.subtitle);
			ImageView rename = result.findViewById(R.id.rename);
			ImageView copyAddress = result.findViewById(R.id.copy_address);
			ImageView openInExplorer = result.findViewById(R.id.open_in_explorer);
			ImageView delete = result.findViewById(R.id.delete);

			if (listPosition == walletGroupType) {
				if (expandedListPosition < loadPortfolio().getWalletsSorted().size()) {
					Wallet wallet = loadPortfolio().getWalletsSorted().get(expandedListPosition);

					String name;
					String url;
					if (wallet.isMultichain()) {
						name = getString(R.string.multichain);
						// A label is appended only when it is non-empty and differs from the
						// address. Label "Main" gives "Multichain [Main]", while a label equal to
						// the address adds nothing.
						if (!wallet.getLabel().isEmpty() && !wallet.getLabel().equals(wallet.getAddress())) {
							name += " [" + wallet.getLabel() + "]";
						}
						url = ApiHosts.url("https://media.cdn.example/coin-logos/multichain.png");
					} else {
						// The coin name comes from CoinInfo by slug; without a match the title is
						// empty apart from any label.
						CoinInfo coinInfo = getRealm().where(CoinInfo.class).equalTo("slug", wallet.getCoinSlug()).findFirst();
						if (coinInfo != null) {
							name = coinInfo.getName();
						} else {
							name = "";
						}
						if (!wallet.getLabel().isEmpty() && !wallet.getLabel().equals(wallet.getAddress())) {
							name += " [" + wallet.getLabel() + "]";
						}
						url = ApiHosts.url("https://data.cdn.example/api/coin-logo?coinslug=") + wallet.getCoinSlug();
					}
					title.setText(name);

					String display = wallet.getAddress();
					// Long addresses keep 7 leading and 5 trailing characters. A 42-character
					// address becomes 15 characters: 7, then "...", then 5.
					if (display.length() > 20) {
						display = display.substring(0, 7) + "..." + display.substring(display.length() - 5);
					}
					subtitle.setText(display);


					// Integer division by five days in milliseconds makes the cache key change
					// once every five days, so logos are fetched again at that interval.
					Glide.with(context)
							.load(url)
							.signature(new ObjectKey((int) Math.ceil(System.currentTimeMillis() / TimeUnit.DAYS.toMillis(5))))
							.placeholder(MyGlideModule.createDefaultShimmer(context))
							.into(icon);
					title.setOnClickListener(v -> {
						openWalletAddress(v);
					});
					delete.setOnClickListener(v -> showRemoveWalletDialog(wallet, v));
					rename.setOnClickListener(v -> showRenameWalletDialog(wallet, v));
                    copyAddress.setVisibility(View.VISIBLE);
					copyAddress.setOnClickListener(v -> { copyAddress(wallet, v); });
					// The config maps coin slugs to explorer URL templates. The explorer button
					// appears only for non-multichain wallets whose slug is a key, and that case
					// returns early.
					String exchangesJson = ApiKeys.getExchangesJson();
					if (!exchangesJson.isEmpty()) {
						JsonObject json = JsonParser.parseString(exchangesJson).getAsJsonObject();
						if (!wallet.isMultichain() && json.has(wallet.getCoinSlug())) {
							openInExplorer.setVisibility(View.VISIBLE);
                            openInExplorer.setOnClickListener(v -> { openExplorer(json, wallet, v); });
							return result;
						}
					}
				}
			} else {
				if (expandedListPosition < loadPortfolio().getExchangeList().size()) {
					Connection exchange = loadPortfolio().getExchangeList().get(expandedListPosition);
					// A missing exchange, or one with no keys, gets the inflated row with no data
					// bound.
					if (exchange == null || exchange.getKeyCount() == 0)
						return result;

					title.setText(exchange.getName());
					// The masked key is shown as its first 8 characters plus ".."; a masked key of
					// 8 characters or fewer hides the subtitle.
					String key = SyncHelper.maskKey(context, exchange.getCredential1());
					if (key.length() > 8) {
						subtitle.setText("API Key: " + key.substring(0, 8) + "..");
					} else {
						subtitle.setVisibility(View.GONE);
					}
					title.setOnClickListener(v -> { openExchangeManage(v); });

					String url = ApiHosts.url("https://data.cdn.example/api/exchange-logo?exchange=") + exchange.getExchangeId();
					Glide.with(context)
							.load(url)
							.signature(new ObjectKey((int) Math.ceil(System.currentTimeMillis() / TimeUnit.DAYS.toMillis(5))))
							.placeholder(MyGlideModule.createDefaultShimmer(context))
							.into(icon);
					delete.setOnClickListener(v -> showRemoveExchangeDialog(exchange, v));
					rename.setOnClickListener(v -> showRenameExchangeDialog(exchange, v));

				}
			}
			return result;
		}

		@Override
		public boolean isChildSelectable(int listPosition, int expandedListPosition) {
			return true;
		}

		private void showRenameWalletDialog(Wallet wallet, View v) {
			// Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
			builder.setTitle(R.string.rename);
			EditText input = new EditText(
					new ContextThemeWrapper(
							getActivity(),
							R.style.EditTextStyle
					),
					null, 0
			);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			// A label equal to the address is treated as no label, so the field starts empty.
			input.setText(wallet.getLabel().equals(wallet.getAddress()) ? "" : wallet.getLabel());
			ViewGroup container = new FrameLayout(requireActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			int px = ChainUiUtils.dpToPx(10, getActivity());
			params.setMargins(2 * px, px, 2 * px, px);
			input.setLayoutParams(params);
			container.addView(input);
			builder.setView(container);

			builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
				String label = input.getText().toString().trim();

				// An unchanged label writes nothing. Otherwise the new label is copied into every
				// coin's wallet name so holdings show the new name.
				if (!label.equals(wallet.getLabel())) {
					getRealm().executeTransaction(r -> {
						if (wallet.isMultichain()) {
							// Multichain connections can appear as several wallet entries sharing
							// one address; all of those in this portfolio are relabelled together.
							for (Wallet w : loadPortfolio().getWalletList().where().equalTo("isMultichain", true).equalTo("address", wallet.getAddress()).findAll()) {
								w.setLabel(label);
								for (CoinEntity coin : w.getCoins()) {
									coin.setWalletName(label);
								}
							}
						} else {
							wallet.setLabel(label);
							for (CoinEntity coin : wallet.getCoins()) {
								coin.setWalletName(label);
							}
						}
					});
					adapter.notifyDataSetChanged();
					getActivity().setResult(101);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(
					R.string.cancel,
					(dialog, which) -> dialog.cancel()
			);
			builder.create().show();
		}

		private void showRemoveWalletDialog(Wallet wallet, View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
					R.style.AlertDialogStyle);
			builder.setMessage(R.string.remove_this_connection);

			builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
                // While alerts are on, the wallet is unsubscribed first, while it still exists in
                // the portfolio.
                if (portfolio.isShown())
                    selectWallet(wallet);

                getRealm().executeTransaction(r -> {
					// Removes by blockchain, address and multichain flag, and the rows are rebuilt
					// afterwards to drop it from the list.
					loadPortfolio().removeWallets(wallet.getBlockchain(), wallet.getAddress(), wallet.isMultichain(), true);
					getActivity().setResult(101);
				});
				notifyDataSetChanged();
			});
			builder.setNegativeButton(
					R.string.cancel,
					(dialog12, which) -> {
						dialog12.dismiss();
					}
			);
			builder.show();
			trackEvent(AnalyticsEvent2.ManageDeleteWallet);
		}

		private void showAddExchangeDialog(View v) {
			PortfolioSettingsFragment.showAddExchangeDialog(
					loadPortfolio().getDisplayName(),
					getActivity(),
					getChildFragmentManager(),
					v,
					this::onExchangeAdded
			);
			trackEvent(AnalyticsEvent2.ManageAddingExchange);
		}

		/**
		 * Group 0 opens the wallet connect dialog; any other group opens the exchange one.
		 */
		private void onAddClicked(int listPosition, View v) {
			if (listPosition == 0) {
				showAddWalletDialog(v);
			} else {
				showAddExchangeDialog(v);
			}
		}

		private void showAddWalletDialog(View v) {
			PortfolioSettingsFragment.showAddWalletDialog(
					loadPortfolio().getDisplayName(),
					getActivity(),
					getChildFragmentManager(),
					v,
					this::onWalletAdded
			);
			trackEvent(AnalyticsEvent2.ManageAddingWallet);
		}

		private void onWalletAdded(){
			getActivity().setResult(101);
			adapter.notifyDataSetChanged();
		}

		private void onExchangeAdded(){
			getActivity().setResult(101);
			adapter.notifyDataSetChanged();
		}

		private void showRenameExchangeDialog(Connection exchange, View v) {
			// Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
			builder.setTitle(R.string.rename);

            EditText input = new EditText(
                    new ContextThemeWrapper(
                            getActivity(),
                            R.style.EditTextStyle
                    ),
                    null, 0
            );
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			input.setText(exchange.getLabel());
			ViewGroup container = new FrameLayout(requireActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			int px = ChainUiUtils.dpToPx(10, getActivity());
			params.setMargins(2 * px, px, 2 * px, px);
			input.setLayoutParams(params);
			container.addView(input);
			builder.setView(container);

			builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
				String name = input.getText().toString().trim();

				// As with wallets, the label is copied into each coin's wallet name; an unchanged
				// name writes nothing.
				if(!name.equals(exchange.getLabel())) {
					getRealm().executeTransaction(r -> {
						exchange.setLabel(name);
						for (CoinEntity coin : exchange.getCoins()) {
							coin.setWalletName(name);
						}
					});
					adapter.notifyDataSetChanged();
					getActivity().setResult(101);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(
					R.string.cancel,
					(dialog, which) -> dialog.cancel()
			);
			builder.create().show();

		}

		private void showRemoveExchangeDialog(Connection exchange, View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
					R.style.AlertDialogStyle);
			builder.setMessage(R.string.remove_this_connection);

			builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
				getRealm()
                        .executeTransaction(r -> {
                    // Removes by exchange type and id, then the list is rebuilt without the row.
                    loadPortfolio().removeExchange(exchange.getType(), exchange.getExchangeId());
					getActivity().setResult(101);
				});
				notifyDataSetChanged();
			});
			builder.setNegativeButton(
					R.string.cancel,
					(dialog12, which) -> {
						dialog12.dismiss();
					}
			);
			builder.show();
			trackEvent(AnalyticsEvent2.ManageDeleteExchange);
		}

		/**
		 * Only records an analytics event; nothing opens.
		 */
		private void openWalletAddress(View view) {
			trackEvent(AnalyticsEvent2.ManageWalletAddress);
		}

        private void openExchangeManage(View view) {
            trackEvent(AnalyticsEvent2.ManageExchange);
        }

        private void openExplorer(JsonObject json, Wallet wallet, View view){

            // Bitcoin extended keys starting with xpub, ypub or zpub swap "addresses/btc/" for
            // "assets/btc/xpub/" and append the key. Otherwise "$ADDRESS" in the template is
            // replaced by the address, or the address is appended to the template.
            String explorerUrl = json.get(wallet.getCoinSlug()).getAsString();

            // extended public keys use the explorer's xpub page instead of the address page
            if(Objects.equals(wallet.getCoinSlug(), "bitcoin") && (wallet.getAddress().startsWith("xpub") || wallet.getAddress().startsWith("zpub") || wallet.getAddress().startsWith("ypub"))) {
                explorerUrl = explorerUrl.replace("addresses/btc/", "assets/btc/xpub/") + wallet.getAddress();
            } else if (explorerUrl.contains("$ADDRESS")) {
                explorerUrl = explorerUrl.replace("$ADDRESS", wallet.getAddress());
            } else {
                explorerUrl += wallet.getAddress();
            }

            LinkOpener.INSTANCE.open(requireContext(), Uri.parse(explorerUrl));
        }

        private void copyAddress(Wallet wallet, View view){
            ClipboardManager clipboardManager =
                    ContextCompat.getSystemService(getActivity(), ClipboardManager.class);
            ClipData data = ClipData.newPlainText("address", wallet.getAddress());
            // The toast is shown even when no clipboard service was returned.
            if (clipboardManager != null) clipboardManager.setPrimaryClip(data);
            Toast.makeText(getActivity(), getString(R.string.address_copied), Toast.LENGTH_SHORT).show();
        }
	}
}
