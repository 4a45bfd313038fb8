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
import androidx.work.Data;
import androidx.work.NetworkType;

import com.applovin.impl.sdk.utils.StringUtils;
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
import unnamed.AppPrefs;
import unnamed.BackoffPolicy;
import unnamed.ChainUiUtils;
import unnamed.CoinEntity;
import unnamed.CoinInfo;
import unnamed.ColorUtils;
import unnamed.Constraints;
import unnamed.CurrencyRate;
import unnamed.DataSource;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.GlideException;
import unnamed.KoinUtils;
import unnamed.LocalBroadcastManager;
import unnamed.Logger;
import unnamed.NotificationChannelFactory;
import unnamed.NotificationChannelSupport;
import unnamed.NotificationCompat;
import unnamed.OneTimeWorkRequest;
import unnamed.PortfolioModel;
import unnamed.PortfolioViewModel;
import unnamed.Prefs;
import unnamed.PriceAlert;
import unnamed.PumpAlertHandler;
import unnamed.RequestListener;
import unnamed.SettingKey;
import unnamed.SyncHelper;
import unnamed.Target;
import unnamed.ToastUtils;
import unnamed.TokenRegistrar;
import unnamed.TopicFixer;
import unnamed.Wallet;
import unnamed.WorkManager;
import unnamed.WorkRequest;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    final PortfolioViewModel blockchainSupportService = KoinUtils.inject(PortfolioViewModel.class);

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ToastUtils.log("Received Notification !");
        if (remoteMessage.E().get("new_wallet_tx_alerts_blockchain_support") != null) {
            blockchainSupportService.registerBlockchain(remoteMessage.E().get("new_wallet_tx_alerts_blockchain_support"));
            return;
        }

        if (remoteMessage.E().get("fix_wrong_topic_subscriptions") != null) {
            TopicFixer.INSTANCE.fix();
            return;
        }

        if (remoteMessage.E().containsKey("coinSlug")) {
            handleCoinNotification(remoteMessage);

        } else if (remoteMessage.E().containsKey("promotion_url")) {
            if (Prefs.getBoolean(SettingKey.PromoNotif.getKey(), true) || (remoteMessage.E().containsKey("force_show") && Boolean.parseBoolean(remoteMessage.E().get("force_show")))) {
                schedulePromotionWorker(remoteMessage);
            }

        } else if (remoteMessage.E().containsKey("remote_inject")) {
            /*
            remote_inject
            key: String
            value: *
            value_type: boolean, int, long, double, string
             */

            if (FirebaseRemoteConfig.k().n("apikey").equals(remoteMessage.E().get("apikey"))
                    && remoteMessage.E().containsKey("key")
                    && remoteMessage.E().containsKey("value")
                    && remoteMessage.E().containsKey("value_type")) {

                if (remoteMessage.E().get("key").equals(SettingKey.ForcedProKey.getKey())) {
                    Prefs.putString(SettingKey.ForcedProKey.getKey(), SyncHelper.encode(getApplicationContext(), remoteMessage.E().get("value")));
                    showProModeNotification();
                    return;
                }

                switch (remoteMessage.E().get("value_type")) {
                    case "double":
                        Prefs.putDouble(remoteMessage.E().get("key"), Double.parseDouble(remoteMessage.E().get("value")));
                        break;
                    case "int":
                        Prefs.putInt(remoteMessage.E().get("key"), Integer.parseInt(remoteMessage.E().get("value")));
                        break;
                    case "string":
                        Prefs.putString(remoteMessage.E().get("key"), remoteMessage.E().get("value"));
                        break;
                    case "boolean":
                        Prefs.putBoolean(remoteMessage.E().get("key"), Boolean.parseBoolean(remoteMessage.E().get("value")));
                        break;
                    case "long":
                        Prefs.putLong(remoteMessage.E().get("key"), Long.parseLong(remoteMessage.E().get("value")));
                        break;
                }
            }
        } else if (remoteMessage.E().containsKey("market_move")) {
            showMarketMoveNotification(remoteMessage);

        } else {
            scheduleNewsWorker(remoteMessage);
        }
    }

    // schedule promotion notification in background
    private void schedulePromotionWorker(RemoteMessage message) {
        try {
            if (message.E().containsKey("target_coin_ids") && !message.E().get("target_coin_ids").isEmpty()) {
                String[] targetCoins = message.E().get("target_coin_ids").split(",");

                if (AnalyticsTracker.getRealm().where(CoinEntity.class)
                        .in("coinSlug", targetCoins).count() == 0)
                    return;

                List<String> watchlist = Prefs.getFavorites();

                if (!watchlist.isEmpty() && watchlist.stream().noneMatch(Arrays.asList(targetCoins)::contains))
                    return;
            }

            Data.Builder data = new Data.Builder();
            // worker params
            data.f("notification_type", PushNotificationWorker.TYPE_PROMOTION);
            data.g("title", message.E().get("title"));
            data.g("subtitle", message.E().get("subtitle"));
            data.g("fallback_text", message.E().get("fallback_text"));
            data.g("advertiser", message.E().get("advertiser"));
            data.e("sticky", Boolean.parseBoolean(message.E().get("sticky")));

            if (message.E().containsKey("promotion_url"))
                data.g("url", message.E().get("promotion_url"));
            if (message.E().containsKey("image_url"))
                data.g("image_url", message.E().get("image_url"));
            if (message.E().containsKey("logo_url"))
                data.g("logo_url", message.E().get("logo_url"));
            if (message.E().containsKey("promo_timeout_hours"))
                data.g("promo_timeout_hours", message.E().get("promo_timeout_hours"));
            if (message.E().containsKey("promo_type"))
                data.g("promo_type", message.E().get("promo_type"));

            // worker backoff delay in seconds
            int backoffDelay = message.E().containsKey("backoff_delay") ?
                    Integer.parseInt(message.E().get("backoff_delay")) : 20;

            // worker retry count
            if (message.E().containsKey("retry_count"))
                data.f("retry_count", Integer.parseInt(message.E().get("retry_count")));

            // AB Testing Data
            if (message.E().containsKey("AB_testing_variations_count")) {
                int AB_testing_variations_count = Integer.parseInt(message.E().get("AB_testing_variations_count"));
                data.f("AB_testing_variations_count", AB_testing_variations_count);

                for(int i = 0; i < AB_testing_variations_count; i++) {
                    data.g("ab_variation_name" + i, message.E().get("ab_variation_name" + i));
                    data.g("title_ab" + i, message.E().get("title_ab" + i));
                    data.g("subtitle_ab" + i, message.E().get("subtitle_ab" + i));
                    data.g("url_ab" + i, message.E().get("promotion_url_ab" + i));
                }
            }

            // network push requirements
            Constraints.Builder constraints = new Constraints.Builder();
            constraints.b(message.E().containsKey("required_network") ?
                    NetworkType.valueOf(message.E().get("required_network"))
                    : NetworkType.CONNECTED);

            if (message.E().containsKey("requires_charging"))
                constraints.d(Boolean.parseBoolean(message.E().get("requires_charging")));

            if (message.E().containsKey("requires_bat_not_low"))
                constraints.c(Boolean.parseBoolean(message.E().get("requires_bat_not_low")));

            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder =
                    new OneTimeWorkRequest.Builder(PushNotificationWorker.class);
            builder.m(data.a());
            builder.j(constraints.a());
            builder.i(BackoffPolicy.EXPONENTIAL, backoffDelay, TimeUnit.SECONDS);

            Random rand = new Random();

            int randomDelay = message.E().containsKey("max_delay_in_minutes") ?
                    Integer.parseInt(message.E().get("max_delay_in_minutes")) : 15;

            if (randomDelay > 0)
                builder.l(rand.nextInt(randomDelay), TimeUnit.MINUTES);

            OneTimeWorkRequest pushWork = builder.b();

            WorkManager.getInstance(getApplicationContext())
                    .b(pushWork);

        } catch (Exception ignored) {

        }
    }

    private void createAlertChannels(NotificationManager notificationManager) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // create priority_up notification channel
        NotificationChannelSupport.init();
        NotificationChannel mChannel = NotificationChannelFactory.create("tcaalertsup",
                getApplicationContext().getString(R.string.alerts_up), NotificationManager.IMPORTANCE_HIGH);

        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{0, 300, 250, 300, 250, 300});
        mChannel.setLightColor(Color.BLUE);

        mChannel.setSound(Uri.parse(
                "android.resource://" + getPackageName() + "/"
                        + R.raw.notif_sound_up), audioAttributes);
        notificationManager.createNotificationChannel(mChannel);

        // create priority_down notification channel
        NotificationChannelSupport.init();
        NotificationChannel mChannel1 = NotificationChannelFactory.create("tcaalertsdown",
                getApplicationContext().getString(R.string.alerts_down), NotificationManager.IMPORTANCE_HIGH);

        mChannel1.enableLights(true);
        mChannel1.enableVibration(true);
        mChannel1.setVibrationPattern(new long[]{0, 300, 250, 300, 250, 300});
        mChannel1.setLightColor(Color.BLUE);

        mChannel1.setSound(Uri.parse(
                "android.resource://" + getPackageName() + "/"
                        + R.raw.notif_sound_down), audioAttributes);

        notificationManager.createNotificationChannel(mChannel1);
    }

    private void createMarketMoveChannel(NotificationManager notificationManager) {
        // create market movement notification channel
        NotificationChannelSupport.init();
        NotificationChannel mChannel = NotificationChannelFactory.create("tcaalertsmarketmove",
                getApplicationContext().getString(R.string.big_market_movements), NotificationManager.IMPORTANCE_DEFAULT);

        mChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    private void handleCoinNotification(RemoteMessage remoteMessage) {
        String coinSlug;
        String coinName;
        try (Realm realm = Realm.getDefaultInstance()) {
            CoinInfo coinInfo = realm.where(CoinInfo.class).equalTo("slug", remoteMessage.E().get("coinSlug")).findFirst();

            if (coinInfo == null) {
                return;
            } else {
                coinSlug = coinInfo.getSlug();
                coinName = coinInfo.getName();
            }
        }

        // logo signature key changes every three days
        final int now = (int) Math.ceil(System.currentTimeMillis() / (1000 * 60 * 60 * 24 * 3.0));

        com.bumptech.glide.Glide.u(App.getAppContext())
                .g()
                .E0(ApiHosts.url("https://cdn.example/api/coin-logo?coinslug=") + coinSlug)
                .signature(new ObjectKey(now))
                .B0(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        showAlertWithBitmap(MyFirebaseMessagingService.this, remoteMessage, coinSlug, coinName, null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        showAlertWithBitmap(MyFirebaseMessagingService.this, remoteMessage, coinSlug, coinName, resource);
                        return true;
                    }
                })
                .H0();
    }

    static void showAlertWithBitmap(MyFirebaseMessagingService service, RemoteMessage remoteMessage, String coinSlug, String coinName, Bitmap bitmap) {
        service.showPriceAlertNotification(remoteMessage, coinSlug, coinName, bitmap);
    }

    private void showPriceAlertNotification(@NonNull final RemoteMessage remoteMessage, String coinSlug, String coinName, final Bitmap bitmap) {
        Logger.forTag("showAlertNotification").log(" Received");
        Logger.forTag("showAlertNotification").log(remoteMessage.E().toString());

        if (Objects.equals(remoteMessage.E().get("alertType"), "pump_alert")) {
            PumpAlertHandler handler = new PumpAlertHandler();
            handler.handle(remoteMessage, bitmap);

            return;
        }

        try (Realm realm = Realm.getDefaultInstance()) {
            String id = remoteMessage.E().get("id"); // can be an exchange id or an internal id
            String guid = remoteMessage.E().get("guid"); // only used to identify top mover exchanges
            String exchange = remoteMessage.E().get("exchange"); // exchange name

            // portfolio alerts has a "blockchainName" variable
            if (remoteMessage.E().get("blockchainName") != null) {
                showWalletNotification(remoteMessage, bitmap);
                return;
            }

            Logger.forTag("showAlertNotification").log(" " + id + " : " + exchange);

            final PriceAlert alert = StringUtils.isNumeric(guid) ?
                    AlertActions.findById(Integer.parseInt(id), exchange) : // find alert by realm id using "id" variable
                            AlertActions.findByGuid(guid, exchange); // to identify top movers exchanges that are linked to 24hr volumes
            if (alert == null) {
                Logger.forTag("showAlertNotification").log("not Found in RealM");
                return;
            }

            String condition = remoteMessage.E().get("condition");
            final boolean isUp = condition != null &&
                    (condition.equals(">") || condition.equals("+"));

            // parse values
            double lastPrice = ChainUiUtils.parseDoubleSafe(remoteMessage.E().get("lastprice"));
            double lastVolume = ChainUiUtils.parseDoubleSafe(remoteMessage.E().get("lastvolume"));
            double lastMarketCap = ChainUiUtils.parseDoubleSafe(remoteMessage.E().get("lastcap"));
            double checkPoint = ChainUiUtils.parseDoubleSafe(remoteMessage.E().get("checkpoint"));

            // set initial price value based on alert type
            double priceValue = 0d;
            boolean isShort = false;
            String shortString = "";
            String extraChar = "";
            switch (alert.getAlertTarget()) {// alertTarget
                case 100: // exchange price
                    priceValue = lastPrice;
                    break;
                case 200: // volume
                    priceValue = lastVolume;
                    isShort = true;
                    shortString = getResources().getString(R.string.vol_short);
                    extraChar = getResources().getString(R.string.volume);
                    break;
                case 300: // market cap
                    priceValue = lastMarketCap;
                    isShort = true;
                    shortString = getResources().getString(R.string.mkt_cap_short);
                    extraChar = getResources().getString(R.string.market_cap);
                    break;
            }

            String alertTypeString = ""; // alert threshold value (1.1234 or 12.3%)
            String previousAndNewPriceString = ""; // alert threshold value as shown in the notification
            String checkPointString = ""; // (current value) or (old value -> current value)
            switch (alert.getAlertType()) {// alertType
                case 0: // fixed price
                case 3: // fixed volume
                case 6: // fixed market cap
                    {
                        // current value
                        String currentValueString = ChainUiUtils.formatCurrencyValue(priceValue, alert.getExchangePair(), false, true, isShort, false);
                        // Strike Value
                        alertTypeString = ChainUiUtils.formatCurrencyValue(isUp ? alert.getUpValue() : alert.getDownValue(), alert.getExchangePair(), false, false, isShort, false);
                        previousAndNewPriceString = ChainUiUtils.formatCurrencyValue(isUp ? alert.getUpValue() : alert.getDownValue(), alert.getExchangePair(), false, true, isShort, false);
                        checkPointString = " (" + currentValueString + ")";
                        break;
                    }

                case 1: // price change by value
                case 4: // volume change by value
                case 7: // market cap change by value
                    {
                        // current value
                        String currentValueString = ChainUiUtils.formatCurrencyValue(priceValue, alert.getExchangePair(), false, true, isShort, false);
                        // Strike Value
                        alertTypeString = ChainUiUtils.formatCurrencyValue(isUp ? alert.getUpValue() : Math.abs(alert.getDownValue()), alert.getExchangePair(), false, false, isShort, false);
                        previousAndNewPriceString = ChainUiUtils.formatCurrencyValue(isUp ? alert.getUpValue() : Math.abs(alert.getDownValue()), alert.getExchangePair(), false, true, isShort, false);
                        // Check point value
                        checkPointString = " (" + ChainUiUtils.formatCurrencyValue(checkPoint, alert.getExchangePair(), false, true, false, false) +
                                " -> "
                                + currentValueString + ")"; // current value
                        break;
                    }

                case 2: // price change by %
                case 5: // volume change by %
                case 8: // market cap change by %
                    {
                        // current value
                        String currentValueString = ChainUiUtils.formatCurrencyValue(priceValue, alert.getExchangePair(), false, true, isShort, false);
                        alertTypeString = String.format(Locale.getDefault(), "%.1f%%", isUp ? alert.getUpValue() : Math.abs(alert.getDownValue()));
                        // Check point value
                        checkPointString = " (" + ChainUiUtils.formatCurrencyValue(checkPoint, alert.getExchangePair(), false, true, false, false) +
                                " -> "
                                + currentValueString + ")"; // current value
                        previousAndNewPriceString = alertTypeString;
                        break;
                    }
            }
            final double exchangePrice = priceValue;
            final String triggerValueString = previousAndNewPriceString;
            final String triggerDetailString = checkPointString;

            // update the alerts
            realm.executeTransaction(realm1 -> {
                // if it's $x or %x
                if (!alert.isRunning()) {
                    if (isUp) {
                        alert.setUpActive(false);

                        // if there is no down alert
                        if (!alert.isDownActive())
                            alert.setActive(false);
                    } else {
                        alert.setDownActive(false);

                        // if there is no up alert
                        if (!alert.isUpActive())
                            alert.setActive(false);
                    }
                } else {
                    alert.setStartPrice((float) exchangePrice); // for running alert update starting price
                }

                alert.setLastTrigger("[" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(System.currentTimeMillis())) + "] " +
                        condition + " " + triggerValueString + triggerDetailString); // save last trigger
            });

            // alert screen re-sync
            LocalBroadcastManager.getInstance(App.getAppContext()).d(new Intent("notifyAlertsChanged"));

            DateFormat shortTimeDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            Uri alertSoundUri = Uri.parse("android.resource://" + getPackageName() + "/"
                    + (isUp ? R.raw.notif_sound_up : R.raw.notif_sound_down));
            NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(this, isUp ? "tcaalertsup" : "tcaalertsdown")
                    .e(true)
                    .u(R.drawable.ic_stat_cta_logo)
                    .h(ColorUtils.getColor(this, R.color.colorPrimary))
                    .o(bitmap)
                    .A(new long[]{0, 300, 250, 300, 250, 300})
                    .p(Color.parseColor("#039be5"), 500, 500)
                    .k(shortTimeDateFormat.format(new Date(System.currentTimeMillis())) + " • " + alert.getCoinSymbol() + "/" + alert.getExchangePair() + (alert.getExchangeName().equals("AVG") ? "" : " (" + alert.getExchangeName() + ")") + " " + shortString)
                    .j(extraChar + " " + condition + " " + previousAndNewPriceString + checkPointString + (alert.hasNote() ? " • " + alert.getNote() : ""))
                    .v(alertSoundUri);

            // create an intent to open the chart screen when tapping on the notification
            Intent notificationIntent = new Intent(this, FlowActivity.class);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("coinSlug", coinSlug);
            notificationIntent.putExtra("exchangeName", alert.getExchangeName()); // optional
            notificationIntent.putExtra("exchangePair", alert.getExchangePair()); // optional
            notificationIntent.putExtra("exchangePrice", exchangePrice); // optional
            shortTimeDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            notificationIntent.putExtra("alertTrigger", shortTimeDateFormat.format(new Date(System.currentTimeMillis())) + " • " + alert.getCoinSymbol() + "/" + alert.getExchangePair() + (alert.getExchangeName().equals("AVG") ? "" : " (" + alert.getExchangeName() + ")") +
                    "\n" + condition + " " + alertTypeString + checkPointString + (alert.hasNote() ? "\n" + alert.getNote() : "")); // optional
            notificationIntent.putExtra("type", 4);

            // random request code keeps the pending intents of separate notifications apart
            final int uniqueRequestCode = new Random().nextInt(60000);

            PendingIntent intent = PendingIntent.getActivity(
                    this,
                    uniqueRequestCode,
                    notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
            alertBuilder.i(intent);

            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    createAlertChannels(notificationManager);

                Notification notification = alertBuilder.b();
                boolean doNotDisturbEnabled = false;
                if (alert.isPersistent())
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                else {
                    // check whether Do Not Disturb is turned on
                    try {
                        doNotDisturbEnabled = android.provider.Settings.Global.getInt(this.getContentResolver(), "zen_mode") != 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                notificationManager.notify(uniqueRequestCode, notification);

                if (alert.isVoiceAlertEnabled() && !doNotDisturbEnabled) {
                    AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
                    switch (audioManager.getMode()) {
                        case AudioManager.MODE_IN_CALL:
                        case AudioManager.MODE_IN_COMMUNICATION:
                            break;// do nothing

                        default:
                            String securedPrice = ChainUiUtils.formatCurrencyValue(exchangePrice, alert.getExchangePair(), true, false, false, false);
                            switch(alert.getExchangePair()) {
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
                                    alert.getAlertType(), coinName, alertTypeString, securedPrice, alert.getExchangeName(), isUp, 1000);
                            break;
                    }
                }
            }
        }
    }

    private void showMarketMoveNotification(final RemoteMessage remoteMessage) {
        String text;
        long expiration = TimeUnit.HOURS.toMillis(4);

        switch (remoteMessage.E().get("market_move")) {
            case "ath":
                if (remoteMessage.E().get("currency") == null ||
                        !((remoteMessage.E().get("currency").toLowerCase().equals("usd")
                        || remoteMessage.E().get("currency").toLowerCase().equals(Prefs.getCurrency().toLowerCase()))))
                    return;

                String priceVal = ChainUiUtils.formatCurrencyValue(ChainUiUtils.parseDoubleSafe(remoteMessage.E().get("price")),
                        remoteMessage.E().get("currency"), true,
                        false, false, true, 0);
                text = getString(R.string.alert_market_movement_ath, remoteMessage.E().get("coin_name"), priceVal);
                expiration = TimeUnit.HOURS.toMillis(8);
                break;

            case "milestone":
                if (remoteMessage.E().get("currency") == null ||
                        (!((remoteMessage.E().get("currency").toLowerCase().equals("usd")
                        || remoteMessage.E().get("currency").toLowerCase().equals(Prefs.getCurrency().toLowerCase())))))
                    return;

                String priceVal2 = ChainUiUtils.formatCurrencyValue(ChainUiUtils.parseDoubleSafe(remoteMessage.E().get("price")),
                        remoteMessage.E().get("currency"), true,
                        false, false, true, 0);
                text = getString(R.string.alert_market_movement_milestone, remoteMessage.E().get("coin_name"), priceVal2);
                expiration = TimeUnit.HOURS.toMillis(8);
                break;

            case "1h_up":
                text = getString(R.string.alert_market_movement_1h, remoteMessage.E().get("coin_name"), remoteMessage.E().get("pct_change"));
                break;

            case "24h_up":
                text = getString(R.string.alert_market_movement_24h, remoteMessage.E().get("coin_name"), remoteMessage.E().get("pct_change"));
                break;

            case "1h_down":
                text = getString(R.string.alert_market_movement_1h_down, remoteMessage.E().get("coin_name"), remoteMessage.E().get("pct_change"));
                break;

            case "24h_down":
                text = getString(R.string.alert_market_movement_24h_down, remoteMessage.E().get("coin_name"), remoteMessage.E().get("pct_change"));
                break;

            default:
                return;
        }

        String emoji = remoteMessage.E().get("emoji");
        NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(this, "tcaalertsmarketmove")
                .e(true)
                .u(R.drawable.ic_stat_cta_logo)
                .k(emoji + " " + getString(R.string.big_market_movements))
                .j(text)
                .z(expiration)
                .f(0);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.NotificationType, remoteMessage.E().get("market_move"));
        notificationIntent.putExtra("analyticsEvent", AlertAction.MarketMovementNotificationOpened.getValue());
        notificationIntent.putExtra("analyticsParams", event.getBundle());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // random request code keeps the pending intents of separate notifications apart
        final int uniqueRequestCode = new Random().nextInt(60000);

        PendingIntent intent = PendingIntent.getActivity(this, uniqueRequestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        alertBuilder.i(intent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                createMarketMoveChannel(notificationManager);

            notificationManager.notify(uniqueRequestCode, alertBuilder.b());
        }
        Analytics.logEvent(AlertAction.MarketMovementNotificationShown, event);
    }

    // schedule news notification in background
    private void scheduleNewsWorker(RemoteMessage message) {
        // network push requirements
        Constraints.Builder constraints = new Constraints.Builder();
        constraints.b(NetworkType.CONNECTED);

        Data.Builder data = new Data.Builder();
        // worker type params
        data.f("notification_type", PushNotificationWorker.TYPE_NEWS);
        data.g("title", message.E().get("title"));
        data.g("summary", message.E().get("desc"));
        data.g("publisher", message.E().get("publisher"));
        data.g("url", message.E().get("url"));

        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder =
                new OneTimeWorkRequest.Builder(PushNotificationWorker.class);
        builder.m(data.a());
        builder.j(constraints.a());

        Random rand = new Random();

        int randomDelay = message.E().containsKey("max_delay_in_minutes") ?
                Integer.parseInt(message.E().get("max_delay_in_minutes")) : 15;

        if (randomDelay > 0)
            builder.l(rand.nextInt(randomDelay), TimeUnit.MINUTES);

        OneTimeWorkRequest newsWork = builder.b();

        WorkManager.getInstance(getApplicationContext())
                .b(newsWork);
    }

    private void showProModeNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "tcanews")
                .e(true)
                .u(R.drawable.ic_stat_cta_logo)
                .k(getString(R.string.upgrade_to_pro))
                .j(getString(R.string.pro_mode_active))
                .f(0);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final int uniqueRequestCode = new Random().nextInt(60000);
        PendingIntent notificationPendingIntent =
                PendingIntent.getActivity(this, uniqueRequestCode, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        builder.i(notificationPendingIntent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                createNewsChannel(getApplicationContext(), notificationManager);

            notificationManager.notify(uniqueRequestCode, builder.b());
        }
    }

    public static void createNewsChannel(Context context, NotificationManager notificationManager) {
        // create news notification channel
        NotificationChannelSupport.init();
        NotificationChannel mChannel = NotificationChannelFactory.create("tcanews",
                context.getString(R.string.menu_entry_news), NotificationManager.IMPORTANCE_DEFAULT);

        mChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    public static void createPromotionsChannel(Context context, NotificationManager notificationManager) {
        // create promotions notification channel
        NotificationChannelSupport.init();
        NotificationChannel mChannel = NotificationChannelFactory.create("tcapromotionsV2",
                context.getString(R.string.promotions), NotificationManager.IMPORTANCE_HIGH);

        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(mChannel);
    }

    private void showWalletNotification(final RemoteMessage remoteMessage, Bitmap coinIcon) {
        AtomicReference<String> coinName = new AtomicReference<>("");
        try (Realm realm = Realm.getDefaultInstance()) {
            CoinInfo coinInfo = realm.where(CoinInfo.class).equalTo("slug", remoteMessage.E().get("coinSlug")).findFirst();
            if (coinInfo == null) return;
            coinName.set(coinInfo.getSymbol());
        }

        double valueUSD = ChainUiUtils.parseDoubleSafe(remoteMessage.E().get("valueUSD")) * CurrencyRate.getRateFor(Prefs.getCurrency());
        String valueUSDStr = ChainUiUtils.formatCurrencyValue(valueUSD, Prefs.getCurrency(), false, false, false, false);
        String direction;

        switch (remoteMessage.E().get("direction").trim()) {
            case "sent":
                direction = getApplicationContext().getString(R.string.send);
                break;
            case "received":
                direction = getApplicationContext().getString(R.string.received);
                break;
            default:
                direction = ""; // just in case
        }
        String typeStr = coinName.get() + " " + direction;

        // try to retrieve potential wallet name from portfolio
        String walletAddress = remoteMessage.E().get("wallet_address").toLowerCase();
        String walletName = "";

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

        String coinVal = ChainUiUtils.formatCurrencyValue(Double.parseDouble(remoteMessage.E().get("amount")), coinName.get(), false, false, false, true);
        String wallet = remoteMessage.E().get("wallet_address");

        if (wallet != null && wallet.length() > 12)
            wallet = wallet.substring(0, 5) + "..." + wallet.substring(wallet.length() - 5);

        CoinInfo c = AnalyticsTracker.getRealm().where(CoinInfo.class).equalTo("slug", remoteMessage.E().get("blockchainSlug")).findFirst();
        if (c != null)
            wallet = c.getSymbol().toLowerCase() + ":" + wallet;

        String arrow = remoteMessage.E().get("direction").trim().equals("sent") ? "←" : "→";
        // use the wallet's name from the portfolio if it has one
        if (!Objects.equals(walletName, "") && !Objects.equals(walletName.toLowerCase(), remoteMessage.E().get("wallet_address").toLowerCase()))
            wallet =  coinVal + " (" + valueUSDStr + ") " + arrow + " " + walletName + " [" + wallet + "]";
        else
            wallet = coinVal + " (" + valueUSDStr + ") " + arrow + " " + wallet;

        NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(this, "tcawallet")
                .e(true)
                .u(R.drawable.ic_stat_cta_logo)
                .o(coinIcon)
                .k(typeStr)
                .j(wallet)
                .w(new NotificationCompat.c())
                .f(0);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("walletAddress", remoteMessage.E().get("wallet_address").toLowerCase());
        DateFormat shortTimeDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        notificationIntent.putExtra("alertTrigger", shortTimeDateFormat.format(new Date(System.currentTimeMillis())) + " • " + typeStr + "\n" + wallet);
        notificationIntent.putExtra("fragmentToOpen", "portfolio");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // random request code keeps the pending intents of separate notifications apart
        final int uniqueRequestCode = new Random().nextInt(60000);

        PendingIntent intent = PendingIntent.getActivity(this, uniqueRequestCode, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        alertBuilder.i(intent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // create wallet notification channel
                NotificationChannelSupport.init();
                NotificationChannel mChannel = NotificationChannelFactory.create("tcawallet",
                        getApplicationContext().getString(R.string.cancel), NotificationManager.IMPORTANCE_HIGH);

                mChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(mChannel);
            }

            notificationManager.notify(uniqueRequestCode, alertBuilder.b());
        }
    }

    /**
     * Called when a new token is received from Firebase.
     *
     * @param token The current push token
     */
    @Override
    public void onNewToken(String token) {
        if (!AppPrefs.getInstance().getFirebaseToken().equals(token)) {
            TokenRegistrar tokenRegistrar = KoinUtils.inject(TokenRegistrar.class);
            tokenRegistrar.register(token);
        }

        AppPrefs.getInstance().setFirebaseToken(token);
    }
}
