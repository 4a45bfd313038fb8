/*
 * Runs as a WorkManager job that turns its input data into either a news notification or a
 * promotional notification. doWork picks the branch from notification_type. The promo path first
 * downloads a logo and a large image through Glide, then builds the notification. If a load fails,
 * it either ends the run early or, once the retry_count budget is spent, reports to Crashlytics
 * and posts the promo without pictures. Both display methods read their text from the same input
 * data and attach a PendingIntent before posting through the system NotificationManager.
 */
package com.oblabex.cryptocyrrency.data.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;

import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.Analytics;
import unnamed.BillingUtils;
import unnamed.ChainUiUtils;
import unnamed.NotificationEventType;
import unnamed.Prefs;
import unnamed.SettingKey;

public class PushNotificationWorker extends Worker {

    /**
     * These values are compared against the notification_type input. Any other value skips both
     * branches, and the job still ends with Result.success().
     */
    public static int TYPE_NEWS = 1;
    public static int TYPE_PROMO = 0;

    public PushNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        // A missing notification_type falls back to TYPE_PROMO.
        int notificationType = getInputData().getInt("notification_type", TYPE_PROMO);

        if (notificationType == TYPE_NEWS) {
            showNewsNotification();
        } else if (notificationType == TYPE_PROMO) {
            String logoUrl = getInputData().getString("logo_url");
            String imageUrl = getInputData().getString("image_url");

            // Both images are fetched before anything is shown, so a failure on either one sends
            // the whole notification into the handling below. A null or empty URL never fails,
            // because loadImage returns null for it.
            try {
                Bitmap logo = loadImage(logoUrl);
                Bitmap image = loadImage(imageUrl);
                showPromoNotification(image, logo);
            } catch (CancellationException | ExecutionException | InterruptedException e) {
                e.printStackTrace();

                // getRunAttemptCount counts earlier runs from 0. With the default retry_count of
                // 2, runs 0 and 1 return Result.retry(). The third run (count 2) records the non-empty
                // URLs and the exception with Crashlytics, then shows the promo with no logo and
                // no picture.
                if (getRunAttemptCount() >= getInputData().getInt("retry_count", 2)) {
                    if (logoUrl != null && !logoUrl.isEmpty()) {
                        FirebaseCrashlytics.getInstance().setCustomKey("logo_url", logoUrl);
                    }
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        FirebaseCrashlytics.getInstance().setCustomKey("image_url", imageUrl);
                    }
                    FirebaseCrashlytics.getInstance().recordException(e);
                    showPromoNotification(null, null);
                } else {
                    // Returning here bypasses the Result.success() below, and nothing is shown on
                    // this run.
                    return Result.retry();
                }
            }
        }

        return Result.success();
    }

    /**
     * Returns null for a null or empty URL, so a missing image is treated like an absent one.
     * Otherwise the call blocks on get() until the load finishes. This relies on doWork running on
     * WorkManager's background thread, and get() throws the exceptions that doWork catches.
     */
    private Bitmap loadImage(String url) throws ExecutionException, InterruptedException {
        if (url == null || url.isEmpty()) {
            return null;
        }

        return Glide
                .with(getApplicationContext())
                .asBitmap()
                .load(url)
                .submit()
                .get();
    }

    private void showPromoNotification(Bitmap image, Bitmap logo) {

        String title = getInputData().getString("title");
        String subtitle = getInputData().getString("subtitle");
        String advertiser = getInputData().getString("advertiser");
        String fallbackText = getInputData().getString("fallback_text");
        boolean isSticky = getInputData().getBoolean("sticky", false);
        int abTestingVariationsCount = getInputData().getInt("AB_testing_variations_count", 0);
        String url = getInputData().getString("url");
        String variationName = "baseline";

        if (abTestingVariationsCount > 0) {
            // Draws from count + 1 outcomes so the baseline takes part equally. With a count of 2,
            // nextInt(3) yields 0, 1 or 2: 0 and 1 pick the _ab0 or _ab1 fields, and 2 keeps the
            // baseline.
            int selectedVariation = new Random().nextInt(abTestingVariationsCount + 1);
            if (selectedVariation < abTestingVariationsCount) {
                String abTestingTitle = getInputData().getString("title_ab" + selectedVariation);
                String abTestingSubtitle = getInputData().getString("subtitle_ab" + selectedVariation);
                String abTestingUrl = getInputData().getString("url_ab" + selectedVariation);
                String abTestingVariation = getInputData().getString("ab_variation_name" + selectedVariation);

                // use the A/B variation only when all of its fields are set
                if (abTestingTitle != null && !abTestingTitle.isEmpty() &&
                        abTestingSubtitle != null && !abTestingSubtitle.isEmpty() &&
                        abTestingUrl != null && !abTestingUrl.isEmpty() &&
                        abTestingVariation != null && !abTestingVariation.isEmpty()) {
                    title = abTestingTitle;
                    subtitle = abTestingSubtitle;
                    url = abTestingUrl;
                    variationName = abTestingVariation;
                }
            }
        }

        Intent actionIntent;
        // A URL, from the baseline or a variation, opens an ACTION_VIEW intent. The impression is
        // logged here, before the notification is built or posted.
        if (url != null && !url.isEmpty()) {
            actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AnalyticsEvent event = new AnalyticsEvent();
            event.putString(AnalyticsParam.Advertiser, advertiser);
            event.putString(AnalyticsParam.ABVibrationName, variationName);
            Analytics.logEvent(NotificationEventType.ImpressionPush, event);
        } else {
            String promoType = getInputData().getString("promo_type");
            String timeoutHours = getInputData().getString("promo_timeout_hours");

            // With no URL, a missing timeout or type, or a subscribed user, ends the method with
            // no notification. doWork still returns Result.success().
            if (timeoutHours == null || timeoutHours.isEmpty() || promoType == null || BillingUtils.isSubscribed()) {
                return;
            }

            actionIntent = new Intent(getApplicationContext(), MainActivity.class);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            actionIntent.putExtra("fragmentToOpen", "upgradetopro");
            // promo_timeout_hours must parse as a decimal integer. For "24", the stored deadline
            // is now plus 86,400,000 ms.
            Prefs.putLong(SettingKey.ProPromoDeadline.getKey(), System.currentTimeMillis() + TimeUnit.HOURS.toMillis(Integer.parseInt(timeoutHours)));
            Prefs.putString(SettingKey.ProPromoType.getKey(), promoType);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                actionIntent,
                ChainUiUtils.getClearTopFlag());

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), "tcapromotionsV2")
                        .setContentTitle(title)
                        .setContentText(subtitle)
                        .setAutoCancel(!isSticky)
                        .setSubText(advertiser == null || advertiser.isEmpty() ? getApplicationContext().getString(R.string.promotions) : advertiser)
                        .setSmallIcon(R.mipmap.logo_white)
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setTimeoutAfter(TimeUnit.HOURS.toMillis(48))
                        .setContentIntent(pendingIntent);

        if (logo != null) {
            builder.setLargeIcon(logo);
        }

        // The picture style wins when an image loaded. fallback_text is used only when none did,
        // and with neither the notification gets no expanded style.
        if (image != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(subtitle);
            bigPictureStyle.bigPicture(image);
            bigPictureStyle.bigLargeIcon(logo);
            builder.setStyle(bigPictureStyle);
        } else if (fallbackText != null && !fallbackText.isEmpty()) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(Html.fromHtml("<b>" + title + "</b>"));
            bigTextStyle.setSummaryText(getApplicationContext().getString(R.string.promotions));
            bigTextStyle.bigText(Html.fromHtml("<br>" + fallbackText));
            builder.setStyle(bigTextStyle);
        }

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // This call is made only on API 26 and later, the level that introduced notification
            // channels, and it runs before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyFirebaseMessagingService.createPromotionsChannel(getApplicationContext(), manager);
            }
            // Uses a random id in [0, 60000) rather than one fixed id for every promo.
            manager.notify(new Random().nextInt(60_000), builder.build());
        }
    }

    private void showNewsNotification() {

        String title = getInputData().getString("title");
        String summary = getInputData().getString("summary");
        String publisher = getInputData().getString("publisher");
        String url = getInputData().getString("url");

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle("");
        bigTextStyle.setSummaryText(getApplicationContext().getString(R.string.menu_entry_news));
        bigTextStyle.bigText(Html.fromHtml("<h1>" + title + "</h1>" + summary));

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), "tcanews")
                        .setContentTitle(title)
                        .setContentText(summary)
                        .setSubText(publisher)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.logo_white)
                        .setStyle(bigTextStyle)
                        .setTimeoutAfter(TimeUnit.HOURS.toMillis(8))
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fragmentToOpen", "news");
        intent.putExtra("url", url);
        intent.putExtra("publisher", publisher);
        // A fixed prefix is stripped from the title placed in the extras; the notification itself
        // keeps the full title.
        intent.putExtra("title", title.replace("\ud83d\udcf0 ", ""));

        // One random value serves as both request code and notification id. Android matches
        // PendingIntents without comparing extras, so distinct request codes keep a later article
        // from replacing an earlier one's url and title.
        int requestId = new Random().nextInt(60_000);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestId, intent, PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyFirebaseMessagingService.createNewsChannel(getApplicationContext(), manager);
            }
            manager.notify(requestId, builder.build());
        }
    }
}
