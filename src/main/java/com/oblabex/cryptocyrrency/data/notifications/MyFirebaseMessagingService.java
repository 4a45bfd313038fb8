/*
 * Handles Firebase Cloud Messaging pushes and routes each one by the data keys it carries. Two
 * command keys are checked first. After those, a message is treated as a coin price alert, a
 * promotion, a remote preference write, a market-movement notice, or, when nothing else matches, a
 * news item. Promotions and news are not posted here: they are handed to PushNotificationWorker
 * through WorkManager after a random initial delay. A coin alert first loads the coin logo through
 * Glide and builds its notification in the load callback, updating the matching PriceAlert in
 * Realm as it goes. On Android O and later, each notification's channel is created right before it
 * is posted. onNewToken registers a changed push token and then stores it.
 */
package com.oblabex.cryptocyrrency.data.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.applovin.impl.sdk.utils.StringUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AlertAction;
import unnamed.AlertActions;
import unnamed.AlertNotifier;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.AnalyticsTracker;
import unnamed.ApiHosts;
import unnamed.AppPrefs;
import unnamed.ChainUiUtils;
import unnamed.CoinEntity;
import unnamed.CoinInfo;
import unnamed.ColorUtils;
import unnamed.CurrencyRate;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.KoinUtils;
import unnamed.Logger;
import unnamed.PortfolioModel;
import unnamed.Prefs;
import unnamed.PriceAlert;
import unnamed.PumpAlertHandler;
import unnamed.SettingKey;
import unnamed.SyncHelper;
import unnamed.ToastUtils;
import unnamed.TokenRegistrar;
import unnamed.TopicFixer;
import unnamed.Wallet;
import unnamed.WalletTransactionAlertsVM;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Injected once per service instance and used only for messages that carry the
     * blockchain-support key.
     */
    final WalletTransactionAlertsVM blockchainSupportService = KoinUtils.inject(WalletTransactionAlertsVM.class);

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ToastUtils.log("Received Notification !");
        // The two command keys are tested before any content key and each returns at once, so a
        // command message never also posts a notification, whatever other keys it holds.
        if (remoteMessage.getData().get("new_wallet_tx_alerts_blockchain_support") != null) {
            blockchainSupportService.alertWalletsOnChain(remoteMessage.getData().get("new_wallet_tx_alerts_blockchain_support"));
            return;
        }

        if (remoteMessage.getData().get("fix_wrong_topic_subscriptions") != null) {
            TopicFixer.INSTANCE.fix();
            return;
        }

        // The else-if chain runs at most one branch, and coinSlug wins over every later key. A
        // payload with both coinSlug and promotion_url is handled only as a coin alert.
        if (remoteMessage.getData().containsKey("coinSlug")) {
            handleCoinNotification(remoteMessage);

        } else if (remoteMessage.getData().containsKey("promotion_url")) {
            // The promotion is scheduled when the PromoNotif setting is on, which counts as true
            // when unset, or when force_show parses as true. Boolean.parseBoolean gives true only
            // for "true" in any case, so "1" or "yes" does not force it.
            if (Prefs.getBoolean(SettingKey.PromoNotif.getKey(), true) || (remoteMessage.getData().containsKey("force_show") && Boolean.parseBoolean(remoteMessage.getData().get("force_show")))) {
                schedulePromotionWorker(remoteMessage);
            }

        } else if (remoteMessage.getData().containsKey("remote_inject")) {
            /*
            remote_inject
            key: String
            value: *
            value_type: boolean, int, long, double, string
             */

            if (FirebaseRemoteConfig.getInstance().getString("apikey").equals(remoteMessage.getData().get("apikey"))
                    && remoteMessage.getData().containsKey("key")
                    && remoteMessage.getData().containsKey("value")
                    && remoteMessage.getData().containsKey("value_type")) {

                // This block is reached only when the payload's apikey equals the Remote Config
                // string "apikey" and key, value and value_type are all present. ForcedProKey is
                // handled before the type switch: its value is stored after SyncHelper.encode, a
                // notice is posted, and value_type is ignored.
                if (remoteMessage.getData().get("key").equals(SettingKey.ForcedProKey.getKey())) {
                    Prefs.putString(SettingKey.ForcedProKey.getKey(), SyncHelper.encode(getApplicationContext(), remoteMessage.getData().get("value")));
                    showProModeNotification();
                    return;
                }

                // value_type picks the Prefs setter. An unlisted type writes nothing. A value that
                // fails to parse throws out of onMessageReceived, because this branch has no try.
                switch (remoteMessage.getData().get("value_type")) {
                    case "double":
                        Prefs.putDouble(remoteMessage.getData().get("key"), Double.parseDouble(remoteMessage.getData().get("value")));
                        break;
                    case "int":
                        Prefs.putInt(remoteMessage.getData().get("key"), Integer.parseInt(remoteMessage.getData().get("value")));
                        break;
                    case "string":
                        Prefs.putString(remoteMessage.getData().get("key"), remoteMessage.getData().get("value"));
                        break;
                    case "boolean":
                        Prefs.putBoolean(remoteMessage.getData().get("key"), Boolean.parseBoolean(remoteMessage.getData().get("value")));
                        break;
                    case "long":
                        Prefs.putLong(remoteMessage.getData().get("key"), Long.parseLong(remoteMessage.getData().get("value")));
                        break;
                }
            }
        } else if (remoteMessage.getData().containsKey("market_move")) {
            // Market-move payloads are posted straight away rather than through a worker.
            showMarketMoveNotification(remoteMessage);

        } else {
            // Any payload that matched none of the keys above ends up here as news.
            scheduleNewsWorker(remoteMessage);
        }
    }

    // schedule promotion notification in background
    private void schedulePromotionWorker(RemoteMessage message) {
        // The whole body runs inside a try whose catch ignores everything. A bad integer, an
        // unknown network type or a WorkManager failure therefore drops the promotion without a
        // trace.
        try {
            // Targeting applies only when target_coin_ids is present and non-empty. The
            // comma-split entries are compared exactly as split.
            if (message.getData().containsKey("target_coin_ids") && !message.getData().get("target_coin_ids").isEmpty()) {
                String[] targetCoins = message.getData().get("target_coin_ids").split(",");

                // If none of the target slugs exist in the local CoinEntity table, the promotion
                // is skipped.
                if (AnalyticsTracker.getRealm().where(CoinEntity.class)
                        .in("coinSlug", targetCoins).count() == 0)
                    return;

                List<String> watchlist = Prefs.getFavorites();

                // A non-empty watchlist must share at least one slug with the targets, and an
                // empty watchlist passes. Example: targets "bitcoin,ethereum" with favorites
                // [solana] returns here, while empty favorites lets it through.
                if (!watchlist.isEmpty() && watchlist.stream().noneMatch(Arrays.asList(targetCoins)::contains))
                    return;
            }

            // These input keys are what PushNotificationWorker reads, and TYPE_PROMO selects its
            // promotion path.
            Data.Builder data = new Data.Builder();
            // worker params
            data.putInt("notification_type", PushNotificationWorker.TYPE_PROMO);
            data.putString("title", message.getData().get("title"));
            data.putString("subtitle", message.getData().get("subtitle"));
            data.putString("fallback_text", message.getData().get("fallback_text"));
            data.putString("advertiser", message.getData().get("advertiser"));
            data.putBoolean("sticky", Boolean.parseBoolean(message.getData().get("sticky")));

            // Optional keys are copied only when the payload contains them, so the worker can tell
            // a missing field from a sent one.
            if (message.getData().containsKey("promotion_url"))
                data.putString("url", message.getData().get("promotion_url"));
            if (message.getData().containsKey("image_url"))
                data.putString("image_url", message.getData().get("image_url"));
            if (message.getData().containsKey("logo_url"))
                data.putString("logo_url", message.getData().get("logo_url"));
            if (message.getData().containsKey("promo_timeout_hours"))
                data.putString("promo_timeout_hours", message.getData().get("promo_timeout_hours"));
            if (message.getData().containsKey("promo_type"))
                data.putString("promo_type", message.getData().get("promo_type"));

            // worker backoff delay in seconds
            int backoffDelay = message.getData().containsKey("backoff_delay") ?
                    Integer.parseInt(message.getData().get("backoff_delay")) : 20;

            // worker retry count
            if (message.getData().containsKey("retry_count"))
                data.putInt("retry_count", Integer.parseInt(message.getData().get("retry_count")));

            // AB Testing Data
            if (message.getData().containsKey("AB_testing_variations_count")) {
                // For a count N, N sets of indexed keys are copied, from index 0 to N-1, and
                // promotion_url_abI is stored under url_abI. Example: N=2 copies
                // ab_variation_name0, title_ab0, subtitle_ab0, url_ab0, then the same four keys
                // with index 1.
                int AB_testing_variations_count = Integer.parseInt(message.getData().get("AB_testing_variations_count"));
                data.putInt("AB_testing_variations_count", AB_testing_variations_count);

                for(int i = 0; i < AB_testing_variations_count; i++) {
                    data.putString("ab_variation_name" + i, message.getData().get("ab_variation_name" + i));
                    data.putString("title_ab" + i, message.getData().get("title_ab" + i));
                    data.putString("subtitle_ab" + i, message.getData().get("subtitle_ab" + i));
                    data.putString("url_ab" + i, message.getData().get("promotion_url_ab" + i));
                }
            }

            // network push requirements
            Constraints.Builder constraints = new Constraints.Builder();
            // required_network must be an exact NetworkType enum name such as UNMETERED. Anything
            // else makes valueOf throw, and the catch drops the promotion. When the key is absent,
            // CONNECTED is required.
            constraints.setRequiredNetworkType(message.getData().containsKey("required_network") ?
                    NetworkType.valueOf(message.getData().get("required_network"))
                    : NetworkType.CONNECTED);

            // When requires_charging is absent, the constraint keeps the builder's default.
            if (message.getData().containsKey("requires_charging"))
                constraints.setRequiresCharging(Boolean.parseBoolean(message.getData().get("requires_charging")));

            // When requires_bat_not_low is absent, the constraint keeps the builder's default.
            if (message.getData().containsKey("requires_bat_not_low"))
                constraints.setRequiresBatteryNotLow(Boolean.parseBoolean(message.getData().get("requires_bat_not_low")));

            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder =
                    new OneTimeWorkRequest.Builder(PushNotificationWorker.class);
            builder.setInputData(data.build());
            builder.setConstraints(constraints.build());
            // The exponential backoff starts at backoff_delay seconds, or 20 when the key is
            // absent. It applies each time the worker asks for a retry, so the default gives
            // roughly 20, 40, then 80 seconds.
            builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, backoffDelay, TimeUnit.SECONDS);

            Random rand = new Random();

            int randomDelay = message.getData().containsKey("max_delay_in_minutes") ?
                    Integer.parseInt(message.getData().get("max_delay_in_minutes")) : 15;

            // The initial delay is drawn uniformly from 0 to max-1 minutes, and the default max of
            // 15 gives 0 to 14. This guard is needed because nextInt throws on zero or a negative
            // bound. A max of 0 or below therefore means no delay.
            if (randomDelay > 0)
                builder.setInitialDelay(rand.nextInt(randomDelay), TimeUnit.MINUTES);

            OneTimeWorkRequest pushWork = builder.build();

            // The work is handed to WorkManager, so it runs under the constraints even after this
            // service is gone.
            WorkManager.getInstance(getApplicationContext())
                    .enqueue(pushWork);

        } catch (Exception ignored) {

        }
    }

    /**
     * Creates the two high-importance alert channels, "tcaalertsup" and "tcaalertsdown". Their ids
     * must match the ones showPriceAlertNotification passes to its builder.
     */
    private void createAlertChannels(NotificationManager notificationManager) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // create priority_up notification channel
        NotificationChannel mChannel = new NotificationChannel("tcaalertsup",
                getApplicationContext().getString(R.string.alerts_up), NotificationManager.IMPORTANCE_HIGH);

        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        // The pattern alternates wait and buzz in milliseconds: no wait, then three 300 ms buzzes
        // separated by 250 ms pauses.
        mChannel.setVibrationPattern(new long[]{0, 300, 250, 300, 250, 300});
        mChannel.setLightColor(Color.BLUE);

        // From Android O on, the channel's sound is what plays, not the builder's. Once a channel
        // exists, later calls cannot change its sound.
        mChannel.setSound(Uri.parse(
                "android.resource://" + getPackageName() + "/"
                        + R.raw.notif_sound_up), audioAttributes);
        // Creating a channel whose id already exists keeps the user's settings and only refreshes
        // its name, so repeated calls are harmless.
        notificationManager.createNotificationChannel(mChannel);

        // create priority_down notification channel
        NotificationChannel mChannel1 = new NotificationChannel("tcaalertsdown",
                getApplicationContext().getString(R.string.alerts_down), NotificationManager.IMPORTANCE_HIGH);

        mChannel1.enableLights(true);
        mChannel1.enableVibration(true);
        mChannel1.setVibrationPattern(new long[]{0, 300, 250, 300, 250, 300});
        mChannel1.setLightColor(Color.BLUE);

        mChannel1.setSound(Uri.parse(
                "android.resource://" + getPackageName() + "/"
                        + R.raw.notif_sound_down), audioAttributes);

        // The down channel differs from the up channel only in its id, its name string and its raw
        // sound.
        notificationManager.createNotificationChannel(mChannel1);
    }

    /**
     * Market-move notices use default importance and show no launcher badge.
     */
    private void createMarketMoveChannel(NotificationManager notificationManager) {
        // create market movement notification channel
        NotificationChannel mChannel = new NotificationChannel("tcaalertsmarketmove",
                getApplicationContext().getString(R.string.big_market_movements), NotificationManager.IMPORTANCE_DEFAULT);

        mChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Resolves the coin from the local CoinInfo table, then loads its logo asynchronously. The
     * notification is built in the Glide callback, not in this method. An unknown slug drops the
     * alert silently.
     */
    private void handleCoinNotification(RemoteMessage remoteMessage) {
        String coinSlug;
        String coinName;
        try (Realm realm = Realm.getDefaultInstance()) {
            CoinInfo coinInfo = realm.where(CoinInfo.class).equalTo("slug", remoteMessage.getData().get("coinSlug")).findFirst();

            if (coinInfo == null) {
                return;
            } else {
                // Slug and name are copied into locals because coinInfo is a managed Realm object
                // and cannot be read once the try block closes the Realm.
                coinSlug = coinInfo.getSlug();
                coinName = coinInfo.getName();
            }
        }

        // logo signature key changes every three days
        final int now = (int) Math.ceil(System.currentTimeMillis() / (1000 * 60 * 60 * 24 * 3.0));

        // The signature is ceil(currentMillis / 259,200,000), which counts three-day periods.
        // Example: 1,000,000,000,000 ms gives 3858.02, so the key is 3859. Glide's cached logo
        // changes only when that count advances.
        com.bumptech.glide.Glide.with(App.getAppContext())
                .asBitmap()
                .load(ApiHosts.url("https://cdn.example/api/coin-logo?coinslug=") + coinSlug)
                .signature(new ObjectKey(now))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed logo load still posts the alert, with a null bitmap so there is
                        // no large icon. Returning false leaves Glide's normal failure handling in
                        // place.
                        showAlertWithBitmap(MyFirebaseMessagingService.this, remoteMessage, coinSlug, coinName, null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        showAlertWithBitmap(MyFirebaseMessagingService.this, remoteMessage, coinSlug, coinName, resource);
                        // Returning true tells Glide the listener has consumed the bitmap.
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Static bridge that lets the anonymous Glide listener reach the private instance method.
     */
    static void showAlertWithBitmap(MyFirebaseMessagingService service, RemoteMessage remoteMessage, String coinSlug, String coinName, Bitmap bitmap) {
        service.showPriceAlertNotification(remoteMessage, coinSlug, coinName, bitmap);
    }

    private void showPriceAlertNotification(@NonNull final RemoteMessage remoteMessage, String coinSlug, String coinName, final Bitmap bitmap) {
        Logger.forTag("showAlertNotification").log(" Received");
        Logger.forTag("showAlertNotification").log(remoteMessage.getData().toString());

        // Pump alerts go to PumpAlertHandler with the logo and skip the Realm alert lookup
        // entirely.
        if (Objects.equals(remoteMessage.getData().get("alertType"), "pump_alert")) {
            PumpAlertHandler handler = new PumpAlertHandler();
            handler.handle(remoteMessage, bitmap);

            return;
        }

        // The Realm stays open to the end of the method because the alert is a managed object that
        // is read and updated throughout.
        try (Realm realm = Realm.getDefaultInstance()) {
            String id = remoteMessage.getData().get("id"); // can be an exchange id or an internal id
            String guid = remoteMessage.getData().get("guid"); // only used to identify top mover exchanges
            String exchange = remoteMessage.getData().get("exchange"); // exchange name

            // portfolio alerts has a "blockchainName" variable
            if (remoteMessage.getData().get("blockchainName") != null) {
                // Payloads with blockchainName are wallet transaction alerts and leave before any
                // PriceAlert lookup.
                showWalletNotification(remoteMessage, bitmap);
                return;
            }

            Logger.forTag("showAlertNotification").log(" " + id + " : " + exchange);

            // A numeric id looks the alert up by its id together with the exchange. Otherwise the
            // guid is used. Example: id "42" calls findById(42, exchange), while id "abc" falls to
            // findByGuid.
            final PriceAlert alert = StringUtils.isNumeric(id) ?
                    AlertActions.findById(Integer.parseInt(id), exchange) : // find alert by realm id using "id" variable
                            AlertActions.findByGuid(guid, exchange); // to identify top movers exchanges that are linked to 24hr volumes
            // Without a matching alert, nothing is posted and nothing in Realm changes.
            if (alert == null) {
                Logger.forTag("showAlertNotification").log("not Found in RealM");
                return;
            }

            String condition = remoteMessage.getData().get("condition");
            // Only ">" and "+" count as up. Any other condition, null included, takes the down
            // channel, the down sound and the lower threshold.
            final boolean isUp = condition != null &&
                    (condition.equals(">") || condition.equals("+"));

            // parse values
            double lastPrice = ChainUiUtils.parseDoubleSafe(remoteMessage.getData().get("lastprice"));
            double lastVolume = ChainUiUtils.parseDoubleSafe(remoteMessage.getData().get("lastvolume"));
            double lastMarketCap = ChainUiUtils.parseDoubleSafe(remoteMessage.getData().get("lastcap"));
            double checkPoint = ChainUiUtils.parseDoubleSafe(remoteMessage.getData().get("checkpoint"));

            // set initial price value based on alert type
            double priceValue = 0d;
            boolean isShort = false;
            String shortString = "";
            String valueLabel = "";
            // The alert's color level selects which parsed value is shown: 100 is price, 200 is
            // volume and 300 is market cap. Any other level leaves priceValue at 0 and the labels
            // empty. Volume and market cap also switch on short formatting and add a short label
            // to the title.
            switch (alert.getColorLevel()) {// alertTarget
                case 100: // exchange price
                    priceValue = lastPrice;
                    break;
                case 200: // volume
                    priceValue = lastVolume;
                    isShort = true;
                    shortString = getResources().getString(R.string.vol_short);
                    valueLabel = getResources().getString(R.string.volume);
                    break;
                case 300: // market cap
                    priceValue = lastMarketCap;
                    isShort = true;
                    shortString = getResources().getString(R.string.mkt_cap_short);
                    valueLabel = getResources().getString(R.string.market_cap);
                    break;
            }

            String alertTypeString = ""; // alert threshold value (1.1234 or 12.3%)
            String previousAndNewPriceString = ""; // alert threshold value as shown in the notification
            String checkPointString = ""; // (current value) or (old value -> current value)
            // The alert types fall into three groups of three, one per metric: fixed threshold,
            // change by value, and change by percent. An unlisted type leaves all three strings
            // empty.
            switch (alert.getAlertType()) {// alertType
                case 0: // fixed price
                case 3: // fixed volume
                case 6: // fixed market cap
                    {
                        // current value
                        String currentValueString = ChainUiUtils.formatCurrencyValue(priceValue, alert.getCurrency(), false, true, isShort, false);
                        // Strike Value
                        alertTypeString = ChainUiUtils.formatCurrencyValue(isUp ? alert.getUpperThreshold() : alert.getLowerThreshold(), alert.getCurrency(), false, false, isShort, false);
                        // Fixed alerts show the threshold for the direction that fired, followed
                        // only by the current value in parentheses.
                        previousAndNewPriceString = ChainUiUtils.formatCurrencyValue(isUp ? alert.getUpperThreshold() : alert.getLowerThreshold(), alert.getCurrency(), false, true, isShort, false);
                        checkPointString = " (" + currentValueString + ")";
                        break;
                    }

                case 1: // price change by value
                case 4: // volume change by value
                case 7: // market cap change by value
                    {
                        // current value
                        String currentValueString = ChainUiUtils.formatCurrencyValue(priceValue, alert.getCurrency(), false, true, isShort, false);
                        // Strike Value
                        alertTypeString = ChainUiUtils.formatCurrencyValue(isUp ? alert.getUpperThreshold() : Math.abs(alert.getLowerThreshold()), alert.getCurrency(), false, false, isShort, false);
                        // The absolute value shows a negative lower threshold as a magnitude: -50
                        // displays as 50. The detail then shows the checkpoint value moving to the
                        // current value.
                        previousAndNewPriceString = ChainUiUtils.formatCurrencyValue(isUp ? alert.getUpperThreshold() : Math.abs(alert.getLowerThreshold()), alert.getCurrency(), false, true, isShort, false);
                        // Check point value
                        checkPointString = " (" + ChainUiUtils.formatCurrencyValue(checkPoint, alert.getCurrency(), false, true, false, false) +
                                " -> "
                                + currentValueString + ")"; // current value
                        break;
                    }

                case 2: // price change by %
                case 5: // volume change by %
                case 8: // market cap change by %
                    {
                        // current value
                        String currentValueString = ChainUiUtils.formatCurrencyValue(priceValue, alert.getCurrency(), false, true, isShort, false);
                        // The percent is shown with one decimal in the default locale, followed by
                        // a literal percent sign. Example: an upper threshold of 5.25 gives
                        // "5.3%", and a lower of -3 gives "3.0%".
                        alertTypeString = String.format(Locale.getDefault(), "%.1f%%", isUp ? alert.getUpperThreshold() : Math.abs(alert.getLowerThreshold()));
                        // Check point value
                        checkPointString = " (" + ChainUiUtils.formatCurrencyValue(checkPoint, alert.getCurrency(), false, true, false, false) +
                                " -> "
                                + currentValueString + ")"; // current value
                        // For percent alerts, the trigger text and the threshold text are the same
                        // string.
                        previousAndNewPriceString = alertTypeString;
                        break;
                    }
            }
            // Final copies let the transaction lambda capture values that were assigned inside the
            // switches.
            final double exchangePrice = priceValue;
            final String triggerValueString = previousAndNewPriceString;
            final String triggerDetailString = checkPointString;

            // update the alerts
            realm.executeTransaction(realm1 -> {
                // if it's $x or %x
                if (!alert.isRepeating()) {
                    // For a one-shot alert, an up trigger turns off the above side. It also turns
                    // off the below side when the triggered flag is not set. A down trigger clears
                    // the triggered flag, and turns off the below side only if the above side is
                    // already off. So an alert armed on both sides stays alive until each side has
                    // fired.
                    if (isUp) {
                        alert.setAboveEnabled(false);

                        // if there is no down alert
                        if (!alert.isTriggered())
                            alert.setBelowEnabled(false);
                    } else {
                        alert.setTriggered(false);

                        // if there is no up alert
                        if (!alert.isAboveEnabled())
                            alert.setBelowEnabled(false);
                    }
                } else {
                    // A repeating alert restarts from the current value, so the next change is
                    // measured from here. The value is stored as a float.
                    alert.setBasePrice((float) exchangePrice); // for running alert update starting price
                }

                // The history line has the form "[short date and time] condition threshold
                // detail", for example "[date time] > 50,000 (49,000 -> 50,100)".
                alert.addToHistory("[" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(System.currentTimeMillis())) + "] " +
                        condition + " " + triggerValueString + triggerDetailString); // save last trigger
            });

            // alert screen re-sync
            LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(new Intent("notifyAlertsChanged"));

            DateFormat shortTimeDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            // The sound matches the direction. It is used by the builder on devices older than O,
            // where there are no channels.
            Uri alertSoundUri = Uri.parse("android.resource://" + getPackageName() + "/"
                    + (isUp ? R.raw.notif_sound_up : R.raw.notif_sound_down));
            // The title reads time • SYMBOL/CURRENCY, then the aggregation mode in parentheses
            // unless it is "AVG", then the short metric label. Example: "10:15 • BTC/USD Vol.".
            NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(this, isUp ? "tcaalertsup" : "tcaalertsdown")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_stat_cta_logo)
                    .setColor(ColorUtils.getColor(this, R.color.colorPrimary))
                    .setLargeIcon(bitmap)
                    .setVibrate(new long[]{0, 300, 250, 300, 250, 300})
                    .setLights(Color.parseColor("#039be5"), 500, 500)
                    .setContentTitle(shortTimeDateFormat.format(new Date(System.currentTimeMillis())) + " • " + alert.getCoinSymbol() + "/" + alert.getCurrency() + (alert.getAggregationMode().equals("AVG") ? "" : " (" + alert.getAggregationMode() + ")") + " " + shortString)
                    .setContentText(valueLabel + " " + condition + " " + previousAndNewPriceString + checkPointString + (alert.hasNote() ? " • " + alert.getNote() : ""))
                    .setSound(alertSoundUri);

            // create an intent to open the chart screen when tapping on the notification
            Intent notificationIntent = new Intent(this, FlowActivity.class);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("coinSlug", coinSlug);
            notificationIntent.putExtra("exchangeName", alert.getAggregationMode()); // optional
            notificationIntent.putExtra("exchangePair", alert.getCurrency()); // optional
            notificationIntent.putExtra("exchangePrice", exchangePrice); // optional
            // The variable is reused for a MEDIUM time format, with seconds, in the in-app trigger
            // text.
            shortTimeDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            // Unlike the notification body, this text uses alertTypeString and puts any note on
            // its own line.
            notificationIntent.putExtra("alertTrigger", shortTimeDateFormat.format(new Date(System.currentTimeMillis())) + " • " + alert.getCoinSymbol() + "/" + alert.getCurrency() + (alert.getAggregationMode().equals("AVG") ? "" : " (" + alert.getAggregationMode() + ")") +
                    "\n" + condition + " " + alertTypeString + checkPointString + (alert.hasNote() ? "\n" + alert.getNote() : "")); // optional
            notificationIntent.putExtra("type", 4);

            // random request code keeps the pending intents of separate notifications apart
            final int uniqueRequestCode = new Random().nextInt(60000);

            // The random number serves as both the request code and the notification id. If two
            // notifications draw the same number, the later one replaces the earlier notification,
            // and FLAG_CANCEL_CURRENT cancels the earlier pending intent.
            PendingIntent intent = PendingIntent.getActivity(
                    this,
                    uniqueRequestCode,
                    notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
            alertBuilder.setContentIntent(intent);

            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Channels are created before every post on O and later. createAlertChannels
                // builds both directions at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    createAlertChannels(notificationManager);

                Notification notification = alertBuilder.build();
                boolean doNotDisturbEnabled = false;
                // Panic mode makes the notification ongoing, so a swipe cannot dismiss it. It also
                // skips the Do Not Disturb check, which leaves read-aloud free to run.
                if (alert.isPanicMode())
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                else {
                    // check whether Do Not Disturb is turned on
                    try {
                        // The global "zen_mode" setting is nonzero while any Do Not Disturb mode
                        // is on. A failed read is logged and treated as off.
                        doNotDisturbEnabled = android.provider.Settings.Global.getInt(this.getContentResolver(), "zen_mode") != 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The notification is posted before any speech, so the spoken alert always follows
                // the visible one.
                notificationManager.notify(uniqueRequestCode, notification);

                // The price is read aloud only when the alert asks for it and Do Not Disturb is
                // off.
                if (alert.isReadAlerts() && !doNotDisturbEnabled) {
                    AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
                    // Speech is skipped during phone calls and VoIP calls, and allowed in every
                    // other audio mode.
                    switch (audioManager.getMode()) {
                        case AudioManager.MODE_IN_CALL:
                        case AudioManager.MODE_IN_COMMUNICATION:
                            break;// do nothing

                        default:
                            // For BTC, ETH and USDT, the currency glyph is swapped for its code in
                            // both strings so the spoken text names the currency. Other currencies
                            // pass through unchanged.
                            String securedPrice = ChainUiUtils.formatCurrencyValue(exchangePrice, alert.getCurrency(), true, false, false, false);
                            switch(alert.getCurrency()) {
                                case "BTC":
                                    securedPrice = securedPrice.replace("฿", "BTC");
                                    alertTypeString = alertTypeString.replace("฿", "BTC");
                                    break;
                                case "ETH":
                                    securedPrice = securedPrice.replace("Ξ", "ETH");
                                    alertTypeString = alertTypeString.replace("Ξ", "ETH");
                                    break;
                                case "USDT":
                                    securedPrice = securedPrice.replace("₮", "USDT");
                                    alertTypeString = alertTypeString.replace("₮", "USDT");
                                    break;
                            }
                            AlertNotifier.showPriceAlert(App.getAppContext(),
                                    alert.getAlertType(), coinName, alertTypeString, securedPrice, alert.getAggregationMode(), isUp, 1000);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the text from the move type, then posts on the market-move channel with an expiry. A
     * default of 4 hours applies, raised to 8 for all-time highs and milestones.
     */
    private void showMarketMoveNotification(final RemoteMessage remoteMessage) {
        String text;
        long expiration = TimeUnit.HOURS.toMillis(4);

        // An unlisted move type returns at the default branch, so it is neither posted nor logged
        // to analytics.
        switch (remoteMessage.getData().get("market_move")) {
            case "ath":
                // An all-time-high notice is posted only when its currency is USD or the user's
                // chosen currency, compared case-insensitively. Example: "eur" passes only for a
                // EUR user.
                if (remoteMessage.getData().get("currency") == null ||
                        !((remoteMessage.getData().get("currency").toLowerCase().equals("usd")
                        || remoteMessage.getData().get("currency").toLowerCase().equals(Prefs.getCurrency().toLowerCase()))))
                    return;

                String priceVal = ChainUiUtils.formatCurrencyValue(ChainUiUtils.parseDoubleSafe(remoteMessage.getData().get("price")),
                        remoteMessage.getData().get("currency"), true,
                        false, false, true, 0);
                text = getString(R.string.alert_market_movement_ath, remoteMessage.getData().get("coin_name"), priceVal);
                expiration = TimeUnit.HOURS.toMillis(8);
                break;

            case "milestone":
                // Milestones apply the same currency filter as all-time highs.
                if (remoteMessage.getData().get("currency") == null ||
                        (!((remoteMessage.getData().get("currency").toLowerCase().equals("usd")
                        || remoteMessage.getData().get("currency").toLowerCase().equals(Prefs.getCurrency().toLowerCase())))))
                    return;

                String priceVal2 = ChainUiUtils.formatCurrencyValue(ChainUiUtils.parseDoubleSafe(remoteMessage.getData().get("price")),
                        remoteMessage.getData().get("currency"), true,
                        false, false, true, 0);
                text = getString(R.string.alert_market_movement_milestone, remoteMessage.getData().get("coin_name"), priceVal2);
                expiration = TimeUnit.HOURS.toMillis(8);
                break;

            // pct_change is inserted into the string exactly as sent, with no formatting.
            case "1h_up":
                text = getString(R.string.alert_market_movement_1h, remoteMessage.getData().get("coin_name"), remoteMessage.getData().get("pct_change"));
                break;

            case "24h_up":
                text = getString(R.string.alert_market_movement_24h, remoteMessage.getData().get("coin_name"), remoteMessage.getData().get("pct_change"));
                break;

            case "1h_down":
                text = getString(R.string.alert_market_movement_1h_down, remoteMessage.getData().get("coin_name"), remoteMessage.getData().get("pct_change"));
                break;

            case "24h_down":
                text = getString(R.string.alert_market_movement_24h_down, remoteMessage.getData().get("coin_name"), remoteMessage.getData().get("pct_change"));
                break;

            default:
                return;
        }

        String emoji = remoteMessage.getData().get("emoji");
        // setTimeoutAfter removes the notification once the expiry has passed.
        NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(this, "tcaalertsmarketmove")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_cta_logo)
                .setContentTitle(emoji + " " + getString(R.string.big_market_movements))
                .setContentText(text)
                .setTimeoutAfter(expiration)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // The same event bundle is logged below as "shown" and is carried in the intent so the
        // opened activity receives the move type.
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.NotificationType, remoteMessage.getData().get("market_move"));
        notificationIntent.putExtra("analyticsEvent", AlertAction.MarketMovementNotificationOpened.getValue());
        notificationIntent.putExtra("analyticsParams", event.getBundle());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // random request code keeps the pending intents of separate notifications apart
        final int uniqueRequestCode = new Random().nextInt(60000);

        PendingIntent intent = PendingIntent.getActivity(this, uniqueRequestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        alertBuilder.setContentIntent(intent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                createMarketMoveChannel(notificationManager);

            notificationManager.notify(uniqueRequestCode, alertBuilder.build());
        }
        // The shown event is logged even when no NotificationManager was available to post.
        Analytics.logEvent(AlertAction.MarketMovementNotificationShown, event);
    }

    // schedule news notification in background
    private void scheduleNewsWorker(RemoteMessage message) {
        // network push requirements
        Constraints.Builder constraints = new Constraints.Builder();
        // News work waits for any network connection and has no backoff settings of its own.
        constraints.setRequiredNetworkType(NetworkType.CONNECTED);

        Data.Builder data = new Data.Builder();
        // worker type params
        data.putInt("notification_type", PushNotificationWorker.TYPE_NEWS);
        data.putString("title", message.getData().get("title"));
        // The payload's desc becomes the worker's summary field.
        data.putString("summary", message.getData().get("desc"));
        data.putString("publisher", message.getData().get("publisher"));
        data.putString("url", message.getData().get("url"));

        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder =
                new OneTimeWorkRequest.Builder(PushNotificationWorker.class);
        builder.setInputData(data.build());
        builder.setConstraints(constraints.build());

        Random rand = new Random();

        int randomDelay = message.getData().containsKey("max_delay_in_minutes") ?
                Integer.parseInt(message.getData().get("max_delay_in_minutes")) : 15;

        // Uses the same 0 to max-1 minute random delay as promotions. There is no try here, so a
        // non-numeric max throws out of onMessageReceived.
        if (randomDelay > 0)
            builder.setInitialDelay(rand.nextInt(randomDelay), TimeUnit.MINUTES);

        OneTimeWorkRequest newsWork = builder.build();

        WorkManager.getInstance(getApplicationContext())
                .enqueue(newsWork);
    }

    /**
     * Posts on the "tcanews" channel, which createNewsChannel builds on O and later.
     */
    private void showProModeNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "tcanews")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_cta_logo)
                .setContentTitle(getString(R.string.upgrade_to_pro))
                .setContentText(getString(R.string.pro_mode_active))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final int uniqueRequestCode = new Random().nextInt(60000);
        PendingIntent notificationPendingIntent =
                PendingIntent.getActivity(this, uniqueRequestCode, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        builder.setContentIntent(notificationPendingIntent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                createNewsChannel(getApplicationContext(), notificationManager);

            notificationManager.notify(uniqueRequestCode, builder.build());
        }
    }

    /**
     * Default-importance channel with no launcher badge, whose name is the news menu string.
     */
    public static void createNewsChannel(Context context, NotificationManager notificationManager) {
        // create news notification channel
        NotificationChannel mChannel = new NotificationChannel("tcanews",
                context.getString(R.string.menu_entry_news), NotificationManager.IMPORTANCE_DEFAULT);

        mChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Promotions get a high-importance channel whose content is fully visible on the lock screen.
     */
    public static void createPromotionsChannel(Context context, NotificationManager notificationManager) {
        // create promotions notification channel
        NotificationChannel mChannel = new NotificationChannel("tcapromotionsV2",
                context.getString(R.string.promotions), NotificationManager.IMPORTANCE_HIGH);

        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Builds a "SYMBOL direction" title and an amount, fiat value and wallet line from the
     * payload, plus any portfolio label. Opening it shows the portfolio screen.
     */
    private void showWalletNotification(final RemoteMessage remoteMessage, Bitmap coinIcon) {
        AtomicReference<String> coinSymbol = new AtomicReference<>("");
        try (Realm realm = Realm.getDefaultInstance()) {
            CoinInfo coinInfo = realm.where(CoinInfo.class).equalTo("slug", remoteMessage.getData().get("coinSlug")).findFirst();
            // An unknown coin slug drops the wallet alert.
            if (coinInfo == null) return;
            coinSymbol.set(coinInfo.getSymbol());
        }

        // The USD value is converted to the user's currency by multiplying with its rate. Example:
        // 100 USD at a rate of 0.9 gives 90.
        double valueUSD = ChainUiUtils.parseDoubleSafe(remoteMessage.getData().get("valueUSD")) * CurrencyRate.getRateFor(Prefs.getCurrency());
        String valueUSDStr = ChainUiUtils.formatCurrencyValue(valueUSD, Prefs.getCurrency(), false, false, false, false);
        String direction;

        // Direction is trimmed before matching. Any value other than "sent" or "received" gives an
        // empty label.
        switch (remoteMessage.getData().get("direction").trim()) {
            case "sent":
                direction = getApplicationContext().getString(R.string.send);
                break;
            case "received":
                direction = getApplicationContext().getString(R.string.received);
                break;
            default:
                direction = ""; // just in case
        }
        String typeStr = coinSymbol.get() + " " + direction;

        // try to retrieve potential wallet name from portfolio
        String walletAddress = remoteMessage.getData().get("wallet_address").toLowerCase();
        String walletName = "";

        // Every portfolio wallet is compared with the address case-insensitively. The last match
        // supplies the label, and each match has its last-sync time set to one hour ago.
        RealmResults<PortfolioModel> wallets = AnalyticsTracker.getRealm().where(PortfolioModel.class).findAll();

        for (int i = 0; i < wallets.size(); i++)
            for (int j = 0; j < wallets.get(i).getWallets().size(); j++)
                if (Objects.equals(wallets.get(i).getWallets().get(j).getAddress().toLowerCase(), walletAddress)) {
                    Wallet w = wallets.get(i).getWallets().get(j);

                    if (w != null) {
                        walletName = w.getLabel();
                        AnalyticsTracker.getRealm().executeTransaction(transactionRealm -> w.setLastSync(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)));
                    }
                }

        String coinVal = ChainUiUtils.formatCurrencyValue(Double.parseDouble(remoteMessage.getData().get("amount")), coinSymbol.get(), false, false, false, true);
        String wallet = remoteMessage.getData().get("wallet_address");

        // Addresses longer than 12 characters are shortened to their first and last five. Example:
        // "0x1234567890abcdef" becomes "0x123...bcdef".
        if (wallet != null && wallet.length() > 12)
            wallet = wallet.substring(0, 5) + "..." + wallet.substring(wallet.length() - 5);

        CoinInfo c = AnalyticsTracker.getRealm().where(CoinInfo.class).equalTo("slug", remoteMessage.getData().get("blockchainSlug")).findFirst();
        // When the blockchain slug is known, its lowercase symbol is prefixed, as in
        // "eth:0x123...bcdef".
        if (c != null)
            wallet = c.getSymbol().toLowerCase() + ":" + wallet;

        // Sent uses a left arrow and anything else a right arrow. The label is used only when it
        // is non-empty and not just the address itself, giving "amount (fiat) → label [address]".
        String arrow = remoteMessage.getData().get("direction").trim().equals("sent") ? "←" : "→";
        // use the wallet's name from the portfolio if it has one
        if (!Objects.equals(walletName, "") && !Objects.equals(walletName.toLowerCase(), remoteMessage.getData().get("wallet_address").toLowerCase()))
            wallet =  coinVal + " (" + valueUSDStr + ") " + arrow + " " + walletName + " [" + wallet + "]";
        else
            wallet = coinVal + " (" + valueUSDStr + ") " + arrow + " " + wallet;

        // BigTextStyle lets the long wallet line expand instead of being cut to one line.
        NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(this, "tcawallet")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_cta_logo)
                .setLargeIcon(coinIcon)
                .setContentTitle(typeStr)
                .setContentText(wallet)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("walletAddress", remoteMessage.getData().get("wallet_address").toLowerCase());
        DateFormat shortTimeDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        notificationIntent.putExtra("alertTrigger", shortTimeDateFormat.format(new Date(System.currentTimeMillis())) + " • " + typeStr + "\n" + wallet);
        notificationIntent.putExtra("fragmentToOpen", "portfolio");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // random request code keeps the pending intents of separate notifications apart
        final int uniqueRequestCode = new Random().nextInt(60000);

        PendingIntent intent = PendingIntent.getActivity(this, uniqueRequestCode, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        alertBuilder.setContentIntent(intent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The wallet channel is created inline here, unlike the other channels, before each
            // post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // create wallet notification channel
                        NotificationChannel mChannel = new NotificationChannel("tcawallet",
                        getApplicationContext().getString(R.string.cancel), NotificationManager.IMPORTANCE_HIGH);

                mChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(mChannel);
            }

            notificationManager.notify(uniqueRequestCode, alertBuilder.build());
        }
    }

    /**
     * Called when a new token is received from Firebase.
     *
     * @param token The current push token
     */
    @Override
    public void onNewToken(String token) {
        // The token is registered only when it differs from the stored one. It is stored
        // afterwards either way, so a repeat of the same token is not registered again.
        if (!AppPrefs.getInstance().getFirebaseToken().equals(token)) {
            TokenRegistrar tokenRegistrar = KoinUtils.inject(TokenRegistrar.class);
            tokenRegistrar.register(token);
        }

        AppPrefs.getInstance().setFirebaseToken(token);
    }
}
