/*
 * Draws home-screen widgets that each show one saved portfolio: its invested value and three
 * signed percentage figures. Per-widget settings are stored in Prefs under
 * SettingKey.WidgetPortfolio.getKey() plus the widget id. When the user is pro and a connection
 * exists, onUpdate first paints an "updating" state. It then either fetches a fresh price list
 * into Realm, at most once per TickerFragment.updateIntervalMs, or goes straight to
 * refreshWidgets. Either way, refreshWidgets asks each portfolio to refreshAll and then redraws it
 * through updatePortfolioWidget. onReceive handles the widget's click and manual-update actions,
 * while onEnabled and onDisabled start and stop the periodic refresh that this provider shares
 * with the other widget providers.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.oblabex.cryptocyrrency.MyWidgetProvider;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;

import io.realm.Realm;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BillingUtils;
import unnamed.ApiKeys;
import retrofit2.Response;
import unnamed.SettingKey;
import unnamed.Prefs;
import retrofit2.Call;
import unnamed.ChainUiUtils;
import unnamed.NetworkStatus;
import unnamed.PortfolioModel;
import unnamed.WidgetRefresher;
import unnamed.ColorUtils;
import unnamed.CoinInfo;
import retrofit2.Callback;
import unnamed.ColorBlender;
import unnamed.TickerFragment;

/**
 * Portfolio widget
 */

public class PortfolioWidgetProvider extends AppWidgetProvider {

	/**
	 * The loaded list is not used; the widget is redrawn by reading the portfolio from Realm again
	 * by its saved name.
	 */
	private void onPortfolioLoaded(final Context context, final int appWidgetId, List portfoliosList) {
		updatePortfolioWidget(context, appWidgetId);
	}

	/**
	 * Writes the widget's night mode key only when it is absent, so an existing widget keeps the
	 * app's "nightMode" value from its first draw. Each PendingIntent uses appWidgetId as its
	 * request code, which keeps one widget's FLAG_UPDATE_CURRENT intent from replacing another
	 * widget's extras.
	 */
	private void applyWidgetSettings(final Context context, RemoteViews views, final int appWidgetId) {
		if (!Prefs.contains(SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_night_mode")) {
			Prefs.putInt(SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_night_mode", Prefs.getInt("nightMode", -1));
		}
		views.setTextViewText(R.id.widgetPortfolioName, Prefs.getString(SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_name",""));
		Intent configIntent = new Intent(context, WidgetPortfolioConfigActivity.class);
		configIntent.putExtra("widget_id_to_edit", appWidgetId);
		configIntent.putExtra("edit", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, ChainUiUtils.getClearTopFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_settings_button, pendingIntent);
		Intent updateIntent = new Intent("THECRYPTOAPP_WIDGET_UPDATE", null, context.getApplicationContext(), CommonWidgetProvider.class);
		pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, ChainUiUtils.getClearTopFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetLastUpdate, pendingIntent);
		CommonWidgetProvider.applyWidgetBackground(context, views, SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_bg");
		CommonWidgetProvider.applyTextColors(context, views, SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_bg", SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_textcolor", Arrays.asList(R.id.widgetPortfolioName, R.id.widgetLastUpdate, R.id.widgetPair_lastValue, R.id.last1hTitle, R.id.last24hTitle, R.id.last7dTitle));
		// The stored size step is doubled and added to 12 sp for labels and 20 sp for the main
		// value, e.g. step 2 gives 16 and 24 sp, step -1 gives 10 and 18 sp, and the default 0
		// gives 12 and 20 sp.
		int scaleSp = Prefs.getInt(SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_textsize", 0) * 2;
		float baseSizeSp = 12 + scaleSp;
		views.setTextViewTextSize(R.id.widgetPortfolioName, TypedValue.COMPLEX_UNIT_SP, baseSizeSp);
		views.setTextViewTextSize(R.id.widgetLastUpdate, TypedValue.COMPLEX_UNIT_SP, baseSizeSp);
		views.setTextViewTextSize(R.id.widgetPair_lastValue, TypedValue.COMPLEX_UNIT_SP, 20 + scaleSp);
		views.setTextViewTextSize(R.id.last1h, TypedValue.COMPLEX_UNIT_SP, baseSizeSp);
		views.setTextViewTextSize(R.id.last24h, TypedValue.COMPLEX_UNIT_SP, baseSizeSp);
		views.setTextViewTextSize(R.id.last7d, TypedValue.COMPLEX_UNIT_SP, baseSizeSp);
		views.setTextViewTextSize(R.id.last1hTitle, TypedValue.COMPLEX_UNIT_SP, baseSizeSp);
		views.setTextViewTextSize(R.id.last24hTitle, TypedValue.COMPLEX_UNIT_SP, baseSizeSp);
		views.setTextViewTextSize(R.id.last7dTitle, TypedValue.COMPLEX_UNIT_SP, baseSizeSp);
	}

	/**
	 * If no portfolio matches the saved name, nothing is drawn. The Realm is closed only after
	 * every read from the managed portfolio object, because that object is tied to the open
	 * instance.
	 */
	private void updatePortfolioWidget(Context context, int appWidgetId) {
		Realm realm = Realm.getDefaultInstance();
		PortfolioModel portfolio = realm.where(PortfolioModel.class).equalTo("name", Prefs.getString(SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_name",""))
                .findFirst();
		if (portfolio != null) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_portfolio_layout);
			applyWidgetSettings(context, views, appWidgetId);
			views.setTextViewText(R.id.widgetPair_lastValue, ChainUiUtils.formatCurrencyValue(portfolio.getCurrentInvested(), Prefs.getCurrency(), true, false, false, false));
			// The grey derived from this widget's background setting is the base that the gain or
			// loss colour is blended into.
			int widgetBgColor = CommonWidgetProvider.getSecondaryGreyColor(context, SettingKey.WidgetPortfolio.getKey() + appWidgetId + "_bg");
			int gain = ColorUtils.getColor(context, R.color.percentage_gain);
			int loss = ColorUtils.getColor(context, R.color.percentage_loss);
			boolean adaptive = Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true);
			// Adaptive colouring mixes gain or loss into the background grey by a ratio that
			// ChainUiUtils.getScaleFactor derives from the same figure. Without it, the plain
			// colours are used. A value of exactly 0 counts as a gain in both modes.
			if (adaptive) {
				float blendRatio = ChainUiUtils.getScaleFactor(portfolio.getCurrentValue());
				views.setTextColor(R.id.last1h, ColorBlender.blend(widgetBgColor, portfolio.getCurrentValue() >= 0 ? gain : loss, blendRatio));
				blendRatio = ChainUiUtils.getScaleFactor(portfolio.getCurrentChange());
				views.setTextColor(R.id.last24h, ColorBlender.blend(widgetBgColor, portfolio.getCurrentChange() >= 0 ? gain : loss, blendRatio));
				blendRatio = ChainUiUtils.getScaleFactor(portfolio.getCurrentProfit());
				views.setTextColor(R.id.last7d, ColorBlender.blend(widgetBgColor, portfolio.getCurrentProfit() >= 0 ? gain : loss, blendRatio));
			} else {
				views.setTextColor(R.id.last1h, portfolio.getCurrentValue() >= 0 ? gain : loss);
				views.setTextColor(R.id.last24h, portfolio.getCurrentChange() >= 0 ? gain : loss);
				views.setTextColor(R.id.last7d, portfolio.getCurrentProfit() >= 0 ? gain : loss);
			}
			// The three slots show getCurrentValue, getCurrentChange and getCurrentProfit in that
			// order. Positives get "+" and an up arrow, negatives keep their own minus sign plus a
			// down arrow, and zero gets neither, e.g. 1.234 gives "+1.23% ↑" and -0.5 gives
			// "-0.50% ↓", using the default locale's decimal separator.
			views.setTextViewText(R.id.last1h,
					String.format(Locale.getDefault(), portfolio.getCurrentValue() > 0 ? "+%.2f%% ↑" : portfolio.getCurrentValue() < 0 ? "%.2f%% ↓" : "%.2f%%", portfolio.getCurrentValue()));
			views.setTextViewText(R.id.last24h,
					String.format(Locale.getDefault(), portfolio.getCurrentChange() > 0 ? "+%.2f%% ↑" : portfolio.getCurrentChange() < 0 ? "%.2f%% ↓" : "%.2f%%", portfolio.getCurrentChange()));
			views.setTextViewText(R.id.last7d,
					String.format(Locale.getDefault(), portfolio.getCurrentProfit() > 0 ? "+%.2f%% ↑" : portfolio.getCurrentProfit() < 0 ? "%.2f%% ↓" : "%.2f%%", portfolio.getCurrentProfit()));
			views.setTextViewText(R.id.widgetLastUpdate, DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis())));
			// open portfolio in app when clicked
			Intent clickIntent = new Intent(context, PortfolioWidgetProvider.class);
			clickIntent.setAction("THECRYPTOAPP_WIDGET_CLICK");
			clickIntent.putExtra("portfolioName", portfolio.getName());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, Intent.FLAG_ACTIVITY_NEW_TASK | ChainUiUtils.getClearTopFlag());
			views.setOnClickPendingIntent(R.id.widgetPair_clickable, pendingIntent);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		realm.close();
	}

	/**
	 * Lets the Retrofit callbacks in onUpdate run refreshWidgets on the provider instance that
	 * started the request.
	 */
	static void updateWidgetsForProvider(PortfolioWidgetProvider portfolioWidgetProvider, android.content.Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		portfolioWidgetProvider.refreshWidgets(context, appWidgetManager, appWidgetIds);
	}

	public static void showNotConfigured(AppWidgetManager appWidgetManager, Context context, int[] widgetIds) {
		showWidgetMessage(appWidgetManager, context, widgetIds, context.getString(R.string.msg_not_configured));
	}

	/**
	 * Replaces each widget with a bare layout: the message sits in the last-update slot, and the
	 * settings button, value and click area are hidden. Tapping the message opens MainActivity
	 * with "upgradetopro", also when the message is the not-configured one.
	 */
	public static void showWidgetMessage(AppWidgetManager appWidgetManager, Context context, int[] widgetIds, String message) {
		for (int widgetId : widgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_portfolio_layout);
			views.setTextViewText(R.id.widgetPortfolioName, Prefs.getString(SettingKey.WidgetPortfolio.getKey() + widgetId + "_name",""));
			views.setTextViewText(R.id.widgetLastUpdate, message);
			views.setViewVisibility(R.id.widget_settings_button, View.GONE);
			views.setViewVisibility(R.id.widgetPair_lastValue, View.GONE);
			views.setViewVisibility(R.id.widgetPair_clickable, View.GONE);
			CommonWidgetProvider.applyWidgetBackground(context, views, SettingKey.WidgetPortfolio.getKey() + widgetId + "_bg");
			Intent openAppIntent = new Intent(context, MainActivity.class);
			openAppIntent.putExtra("fragmentToOpen", "upgradetopro");
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag());
			views.setOnClickPendingIntent(R.id.widgetLastUpdate, pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	/**
	 * Opens one Realm per widget and closes it either inside the refreshAll callback or at once
	 * when no portfolio matches. The portfolio is used inside the callback, so the instance must
	 * stay open until then. A widget whose saved name finds nothing, such as the "" default, gets
	 * the not-configured message.
	 */
	private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			Realm realm = Realm.getDefaultInstance();
			PortfolioModel portfolio = realm.where(PortfolioModel.class).equalTo("name", Prefs.getString(SettingKey.WidgetPortfolio.getKey() + widgetId + "_name",""))
                    .findFirst();
			if (portfolio != null) {
				portfolio.refreshAll(portfolios -> {
					realm.close();
					onPortfolioLoaded(context, widgetId, portfolios);
				});
			} else {
				realm.close();
				PortfolioWidgetProvider.showNotConfigured(appWidgetManager, context, new int[] { widgetId });
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Drops all five per-widget keys, so a later widget given the same id starts from
		// defaults.
		for (int widgetId : appWidgetIds) {
			Prefs.remove(SettingKey.WidgetPortfolio.getKey() + widgetId + "_name");
			Prefs.remove(SettingKey.WidgetPortfolio.getKey() + widgetId + "_bg");
			Prefs.remove(SettingKey.WidgetPortfolio.getKey() + widgetId + "_textcolor");
			Prefs.remove(SettingKey.WidgetPortfolio.getKey() + widgetId + "_textsize");
			Prefs.remove(SettingKey.WidgetPortfolio.getKey() + widgetId + "_night_mode");
		}
	}

	@Override
	public void onDisabled(Context context) {
		// The periodic schedule is shared with three other providers, so it is cancelled only when
		// none of the four has any widget left.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), MyWidgetProvider.class));
		int[] extendedWidgetIds = manager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), ExtendedWidgetProvider.class));
		int[] compactWidgetIds = manager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), CompactWidgetProvider.class));
		int[] portfolioWidgetIds = manager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), PortfolioWidgetProvider.class));
		if (appWidgetIds.length == 0 &&
				extendedWidgetIds.length == 0 &&
				compactWidgetIds.length == 0 &&
				portfolioWidgetIds.length == 0) {
			WidgetRefresher.cancelWidgetUpdates(context.getApplicationContext()); // cancel periodic updates
		}
	}

	@Override
	public void onEnabled(Context context) {
		WidgetRefresher.scheduleWidgetUpdate(context.getApplicationContext(), true); // schedule periodic updates
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive turns the standard widget broadcasts into calls to onUpdate, onDeleted
		// and the others. The custom actions below are checked only afterwards.
		super.onReceive(context, intent);
		String action = intent.getAction();

		if (action == null) {
			return;
		}

		// Saving "default_portfolio" before launching lets the app open on the portfolio that was
		// tapped.
		if (action.equals("THECRYPTOAPP_WIDGET_CLICK")) {
			// open portfolio in app
			Prefs.putString("default_portfolio", intent.getStringExtra("portfolioName"));
			Intent openAppIntent = new Intent(context, MainActivity.class);
			openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openAppIntent.putExtra("fragmentToOpen", "portfolio");
			context.startActivity(openAppIntent);
		} else if (action.equals("THECRYPTOAPP_WIDGET_UPDATE")) {
			// A manual update re-broadcasts ACTION_APPWIDGET_UPDATE with all of this provider's
			// ids, which arrives back in onUpdate. This happens only when online with the screen
			// interactive.
			if (NetworkStatus.isConnected()) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				if (powerManager != null && powerManager.isInteractive()) { // there is no point in updating if screen is turned off
					int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PortfolioWidgetProvider.class));
					if (ids.length > 0) {
						Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context.getApplicationContext(), PortfolioWidgetProvider.class);
						i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
						context.sendBroadcast(i);
					}
				}
			}
			// Rescheduling happens whether or not the update was sent, so a skipped refresh does
			// not stop the periodic cycle.
			WidgetRefresher.scheduleWidgetUpdate(context.getApplicationContext(), false); // schedule periodic update again
		}
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// With no connection, neither branch below runs, so pro widgets keep their previous
		// content.
		if (BillingUtils.isPro()) {
			if (NetworkStatus.isConnected()) {
				// One RemoteViews is reused for every id. applyWidgetSettings sets each per-widget
				// field again on each pass, and later actions on a view win, so each widget
				// receives its own values.
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_portfolio_layout);
				views.setTextViewText(R.id.widgetLastUpdate, context.getString(R.string.msg_updating));
				for (int appWidgetId : appWidgetIds) {
					applyWidgetSettings(context, views, appWidgetId);
					// tell the AppWidgetManager/PortfolioWidgetProvider to perform an update current app widget
					appWidgetManager.updateAppWidget(appWidgetId, views);
				}
				// "0", the default, means no fetch has happened yet. The new time is written
				// before the request is sent, so another update inside the interval skips the
				// fetch even if this one fails. A recent fetch leads straight to refreshWidgets.
				final long lastUpdate = Long.parseLong(Prefs.getString("lastGlobalUpdate", "0"));
				if (lastUpdate == 0 || System.currentTimeMillis() - lastUpdate > TickerFragment.updateIntervalMs) {
					Prefs.putString("lastGlobalUpdate", String.valueOf(System.currentTimeMillis()));
					App.appRoot.getApi()
							.getPriceList(ApiKeys.getApiKey(), ChainUiUtils.getDisplayCurrency())
							.enqueue(new Callback<List<CoinInfo>>() {
								@Override
								public void onResponse(@NonNull Call<List<CoinInfo>> call, @NonNull Response<List<CoinInfo>> response) {
									if (response.isSuccessful() && response.body() != null) {
										List<CoinInfo> data = response.body();
										long time = System.currentTimeMillis();
										// All coins get the same timestamp and are upserted in one
										// transaction. The try-with-resources closes the Realm
										// afterwards.
										for (CoinInfo coin : data) {
											coin.setLastUpdated(time);
										}
										try (Realm db = Realm.getDefaultInstance()) {
											db.executeTransaction(realm -> realm.copyToRealmOrUpdate(data));
										}
									}
									// A refused response redraws from the stored data too.
									updateWidgetsForProvider(PortfolioWidgetProvider.this, context, appWidgetManager, appWidgetIds);
								}

								@Override
								public void onFailure(@NonNull Call<List<CoinInfo>> call, @NonNull Throwable t) {
									// A failed request still redraws the widgets from whatever
									// data Realm already holds.
									updateWidgetsForProvider(PortfolioWidgetProvider.this, context, appWidgetManager, appWidgetIds);
								}
							});
				} else {
					refreshWidgets(context, appWidgetManager, appWidgetIds);
				}
			}
		} else {
			// Non-pro users see the upgrade message instead of portfolio data.
			showWidgetMessage(appWidgetManager, context, appWidgetIds, context.getString(R.string.upgrade_to_pro));
		}
	}
}
