/*
 * Static helpers used across the app's screens. They cover snackbars whose action opens
 * MainActivity on the upgrade screen, and Firebase topic subscriptions whose names are built from
 * a topic prefix, an interval or region, and a suffix. Other helpers do number and currency
 * formatting with M/B/T abbreviation, a Realm query for price-alert state, and a
 * manufacturer-specific auto-start prompt that ends by calling Callback. Smaller helpers handle
 * bitmaps, colors, remote-config lookups and list sizing. No state is shared between calls; each
 * method reads the preferences, remote config or context it is given.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.data.notifications.MyFirebaseMessagingService;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.signature.ObjectKey;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;

public class ChainUiUtils {
    /**
     * Fixed pro-feature text with the upgrade action, shown for Snackbar.LENGTH_LONG.
     */
    public static void showProFeatureMessage(Activity activity, View parentView) {
        showSnackbar(activity, parentView, activity.getString(R.string.msg_pro_feature),
                activity.getString(R.string.upgrade_now), Snackbar.LENGTH_LONG);
    }

    public static void showUpgradeMessage(Activity activity, View parentView, String message) {
        showSnackbar(activity, parentView, message, activity.getString(R.string.upgrade_now),
                Snackbar.LENGTH_LONG);
    }

    /**
     * Shows nothing and returns when either the activity or the anchor view is null. The action
     * starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and the extra "fragmentToOpen" set to
     * "upgradetopro".
     */
    public static void showSnackbar(Activity activity, View parentView, String message, String actionText,
                                    int duration) {
        if (activity == null || parentView == null) {
            return;
        }

        Snackbar snackbar = Snackbar.make(parentView, message, duration).setAction(actionText, clickListener -> {
            Intent intent = new Intent(App.getAppContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fragmentToOpen", "upgradetopro");
            activity.startActivity(intent);
        });

        snackbar.setActionTextColor(ColorUtils.getColor(activity, R.color.accent_royal_blue));
        snackbar.setTextColor(ColorUtils.getColor(activity, R.color.colorSnackbarText));
        snackbar.setTextMaxLines(4);
        // Limits the action button to two lines and 140 dp wide, while the message may take up to
        // four lines.
        TextView tv = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        tv.setMaxLines(2);
        tv.setMaxWidth(ChainUiUtils.dpToPx(140, activity));
        snackbar.show();
    }

    public static void subscribeNewsByFrequency(int frequency) {
        // Frequency 3 subscribes to nothing. Frequency 0 maps to "2h", 1 to "8h", and any other
        // value to "24h".
        if (frequency != 3) {
            String timeInterval;
            switch (frequency) {
                case 0:
                    timeInterval = "2h";
                    break;
                case 1:
                    timeInterval = "8h";
                    break;
                default:
                    timeInterval = "24h";
                    break;
            }

            // Topic is the news prefix, the interval, "_", the region and the suffix. For example,
            // frequency 1 gives prefix + "8h_" + region + suffix.
            FirebaseMessaging.getInstance().subscribeToTopic(
                    NotificationTopic.News.getTopic() +
                            timeInterval + "_" +
                            new RegionProvider().getRegion() +
                            TopicSuffixProvider.getSuffix());
        }
    }

    public static void subscribePromotions(Context context) {
        // On API 26 and later the promotions notification channel is created first, because
        // Android O needs a channel before a notification can show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyFirebaseMessagingService.createPromotionsChannel(context,
                    context.getSystemService(NotificationManager.class));
        }
        // Subscribes to two topics: one for the region alone, and one for the region plus the
        // plan's enum name.
        String region = new RegionProvider().getRegion();
        FirebaseMessaging.getInstance().subscribeToTopic(NotificationTopic.Promotions.getTopic() + region + TopicSuffixProvider.getSuffix());
        FirebaseMessaging.getInstance().subscribeToTopic(NotificationTopic.Promotions.getTopic() +
                region + "_" +
                AppPrefs.getPlan().name() + TopicSuffixProvider.getSuffix());
    }

    public static void unsubscribeNewsForCoin(String slug) {
        String timeInterval;
        // Stored frequency defaults to 2, which maps to "24h". Value 3 returns without
        // unsubscribing.
        int frequency = Prefs.getInt(SettingKey.NewsNotifyFrequency.getKey(), 2);
        switch (frequency) {
            case 0:
                timeInterval = "2h";
                break;
            case 1:
                timeInterval = "8h";
                break;
            case 3:
                return;
            default:
                timeInterval = "24h";
                break;
        }
        // Same topic shape as subscribeNewsByFrequency, with the coin slug in place of the region.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(NotificationTopic.News.getTopic() +
                timeInterval + "_" +
                slug +
                TopicSuffixProvider.getSuffix());
    }

    /**
     * Removes the region topic and the region plus plan topic, with the plan taken from
     * plan.getValue().
     */
    public static void unsubscribePromotionsForUser(PlanTier plan, String region) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(NotificationTopic.Promotions.getTopic() + region + TopicSuffixProvider.getSuffix());
        FirebaseMessaging.getInstance().unsubscribeFromTopic(NotificationTopic.Promotions.getTopic() +
                region + "_" +
                plan.getValue() + TopicSuffixProvider.getSuffix());
    }

    /**
     * Only "M", "B" and "T" scale the value; any other string multiplies by 1. A null unit throws
     * NullPointerException from the string switch.
     */
    public static double multiplyByUnit(double value, String unit) {
        double multiplier = 1d;
        switch (unit) {
            case "M":
                multiplier = 1_000_000;
                break;
            case "B":
                multiplier = 1_000_000_000d;
                break;
            case "T":
                multiplier = 1_000_000_000_000d;
                break;
        }
        return value * multiplier;
    }

    /**
     * Inverse of multiplyByUnit. For example, 2_500_000_000 with "B" returns 2.5.
     */
    public static double divideByUnit(double value, String unit) {
        double divisor = 1d;
        switch (unit) {
            case "M":
                divisor = 1_000_000;
                break;
            case "B":
                divisor = 1_000_000_000d;
                break;
            case "T":
                divisor = 1_000_000_000_000d;
                break;
        }
        return value / divisor;
    }

    /**
     * Returns 0 if any enabled alert repeats, 1 if alerts are enabled but none repeats, and
     * 2 if none is enabled. The realm is closed on both return paths.
     */
    public static int getCoinNotificationState(String coinSlug) {
        int notificationState = 2;
        Realm realm = Realm.getDefaultInstance();
        // All alerts stored for this coin slug; the loop returns early on the first enabled alert
        // that repeats.
        for (Iterator iterator = realm.where(PriceAlert.class)
                .equalTo("coinName", coinSlug)
                .findAll()
                .iterator(); iterator.hasNext(); ) {
            PriceAlert alert = (PriceAlert) iterator.next();
            if (alert.isBelowEnabled()) {
                // at least one alert enabled
                if (alert.isRepeating()) {
                    // at least one repeats, so all price notifications are on
                    realm.close();
                    return 0;
                } else {
                    notificationState = 1;
                }
            }
        }
        realm.close();
        return notificationState;
    }

    /**
     * The source's key serves as the preference key that records whether the prompt was handled.
     */
    public static void checkRestrictionForSource(Context context, NotificationSource source,
                                                 Callback callback) {
        checkManufacturerRestriction(context, source.getKey(), callback);
    }

    /**
     * Calls callback.onComplete() exactly once on every path. For other manufacturers it is called
     * at once. For the four listed ones it is called right away when the preference is already
     * true or auto-start is unavailable, and otherwise after one of the dialog's buttons is
     * pressed.
     */
    public static void checkManufacturerRestriction(Context context, String prefKey, Callback callback) {
        String manufacturer = Build.MANUFACTURER;
        switch (manufacturer.toLowerCase()) {
            case "oneplus":
            case "xiaomi":
            case "oppo":
            case "vivo":
                if (Prefs.getBoolean(prefKey, false)) {
                    Prefs.putBoolean(prefKey, true);
                    callback.onComplete();
                } else {
                    if (AutoStartHelper.getInstance().isAutoStartAvailable(context)) {
                        // The message is HTML: the localized text with the manufacturer's name
                        // capitalized, two line breaks, then a link whose text is its own address.
                        Spanned htmlMessage = Html.fromHtml(
                                context.getString(R.string.manufacturer_unsupported,
                                        manufacturer.substring(0, 1).toUpperCase() +
                                                manufacturer.substring(1).toLowerCase()
                                ) + "<br><br>" +
                                        "<a href=\"https://dontkillmyapp.com/" + manufacturer.toLowerCase() + "\">" +
                                        "https://dontkillmyapp.com/" + manufacturer.toLowerCase() + "</a>"
                        );
                        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                                .setMessage(htmlMessage)
                                .setCancelable(false)
                                .setNegativeButton(R.string.later, (dialog, which) -> {
                                    dialog.dismiss();
                                    callback.onComplete();
                                })
                                .setPositiveButton(R.string.allow, (dialog, which) -> {
                                    Prefs.putBoolean(prefKey, true);
                                    AutoStartHelper.getInstance().requestAutoStart(context);
                                    dialog.dismiss();
                                    callback.onComplete();
                                });
                        AlertDialog dialog = alert.create();
                        dialog.show();
                        // The message view is looked up after show(), once the dialog's content
                        // exists. LinkMovementMethod makes the HTML link tappable.
                        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                        if (messageText != null) {
                            messageText.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } else {
                        // With no auto-start screen to offer, the check is marked done, so the
                        // dialog is never tried for this key.
                        Prefs.putBoolean(prefKey, true);
                        callback.onComplete();
                    }
                }
                break;
            default:
                callback.onComplete();
        }
    }

    public static String capitalize(String input) {
        // Null and empty input come back unchanged. Only the first character is upper-cased, so
        // "btc wallet" becomes "Btc wallet".
        if (input == null || input.isEmpty()) {
            return input;
        }
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    public static int dpToPx(int dp, Context context) {
        if (context == null) {
            return 0;
        }
        // The result is truncated to int. At display density 2.0, 140 dp gives 280 px; a null
        // context gives 0.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap, not a copy, so changes to the result affect the
        // drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as colors, which report -1, are drawn into a 1x1
        // bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Sets the drawable's bounds to the bitmap size, replacing whatever bounds it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Changes the NumberFormat it is given. The maximum fraction digits fall as the number grows:
     * 0.05 allows 6 digits, 250 allows 2 and 5_000_000 allows 0. Trailing zeros are dropped
     * because the minimum is 0, and negative numbers fall into the first band, which allows 12
     * digits.
     */
    public static String formatDecimal(NumberFormat format, double number) {
        format.setMinimumFractionDigits(0);
        if (number < 0.00000001) {
            format.setMaximumFractionDigits(12);
        } else if (number < 0.000001) {
            format.setMaximumFractionDigits(10);
        } else if (number < 0.0001) {
            format.setMaximumFractionDigits(8);
        } else if (number < 0.1) {
            format.setMaximumFractionDigits(6);
        } else if (number < 100) {
            format.setMaximumFractionDigits(4);
        } else if (number < 1_000_000) {
            format.setMaximumFractionDigits(2);
        } else {
            format.setMaximumFractionDigits(0);
        }
        return format.format(number);
    }

    public static String toSupportedCurrency(String currencyCode) {
        // The code is matched in any case: "btc" returns "BTC", and every other code returns
        // "USD".
        switch (currencyCode.toUpperCase()) {
            case "BTC":
            case "ETH":
                return currencyCode.toUpperCase();
        }
        return "USD";
    }

    public static String formatCurrencyValue(double originalNumber, String currencyCode,
                                             boolean fullPrecision, boolean ticker,
                                             boolean abbreviate, boolean allowHideZeros,
                                             Integer... decimals) {
        // Adding 0d turns -0.0 into 0.0, so a negative zero is treated as zero by the check below.
        double number = originalNumber + 0d;
        // Zero prints as "---" unless allowHideZeros is set.
        if (!allowHideZeros && Double.compare(number, 0d) == 0) {
            return "---";
        }

        NumberFormat format;
        boolean isFiat;

        // USD and known crypto codes get a currency-aware format, a plain number instance when
        // ticker is set, and isFiat set. Every other code gets a plain number format with the code
        // appended later.
        if (currencyCode.equals("USD") ||
                CurrencyRate.existsCrypto(currencyCode, false)) {
            if (ticker) {
                format = NumberFormat.getNumberInstance();
            } else {
                format = NumberFormat.getCurrencyInstance();
            }
            format.setCurrency(Currency.getInstance(currencyCode));
            isFiat = true;
        } else {
            format = NumberFormat.getNumberInstance();
            isFiat = false;
        }

        String unitString = "";
        double absNumber = Math.abs(number);

        // Abbreviation starts at an absolute value of 1_000_000. For example, 2_345_678 becomes
        // 2.345678 "M" and prints with one decimal as "2.3". Exactly 1_000_000_000 stays in the
        // "M" band as 1000 with no decimals.
        if (abbreviate && absNumber >= 1_000_000) {
            if (absNumber > 1_000_000_000_000d) {
                number = number / 1_000_000_000_000d;
                unitString = "T";
                if (number > 1000 || fullPrecision) {
                    format.setMinimumFractionDigits(0);
                    format.setMaximumFractionDigits(2);
                } else {
                    format.setMinimumFractionDigits(0);
                    format.setMaximumFractionDigits(2);
                }
            } else if (absNumber > 1_000_000_000) {
                number = number / 1_000_000_000;
                unitString = "B";
                if (number > 1000 || fullPrecision) {
                    format.setMinimumFractionDigits(0);
                    format.setMaximumFractionDigits(0);
                } else {
                    format.setMinimumFractionDigits(1);
                    format.setMaximumFractionDigits(1);
                }
            } else {
                number = number / 1_000_000;
                unitString = "M";
                if (number >= 1000 || fullPrecision) {
                    format.setMinimumFractionDigits(0);
                    format.setMaximumFractionDigits(0);
                } else {
                    format.setMinimumFractionDigits(1);
                    format.setMaximumFractionDigits(1);
                }
            }
        } else {
            // An explicit decimals argument fixes both the minimum and maximum fraction digits,
            // and the bands below are skipped.
            if (decimals.length > 0) {
                format.setMinimumFractionDigits(decimals[0]);
                format.setMaximumFractionDigits(decimals[0]);
            } else {
                // Smaller values get more minimum digits: 0.005 shows at least 7 fraction digits,
                // 50 shows at most 2, and 250 shows 2, or 0 when fullPrecision is set or the
                // currency is RUB.
                if (absNumber == 0) {
                    format.setMaximumFractionDigits(2);
                } else if (absNumber < 0.00000001) {
                    format.setMinimumFractionDigits(12);
                } else if (absNumber < 0.000001) {
                    format.setMinimumFractionDigits(9);
                } else if (absNumber < 0.01) {
                    format.setMinimumFractionDigits(7);
                } else if (absNumber < 1) {
                    format.setMinimumFractionDigits(4);
                } else if (absNumber < 100) {
                    format.setMaximumFractionDigits(2);
                } else if (absNumber > 100_000) {
                    format.setMaximumFractionDigits(0);
                } else if (absNumber >= 100) {
                    format.setMaximumFractionDigits((fullPrecision
                            || currencyCode.equals("RUB")) ? 0 : 2);
                }
            }
        }

        String formatted;

        switch (currencyCode) {
            case "BTC":
                // Very small full-precision BTC amounts are shown in satoshis with no decimals, so
                // 0.0000025 becomes "250 sat". Amounts below 1 BTC get exactly 8 decimals.
                if (fullPrecision && absNumber < 0.00001) {
                    format.setMaximumFractionDigits(0);
                    formatted = format.format(number * 100_000_000) + (ticker ? "" : " sat");
                } else if (absNumber < 1) {
                    format.setMinimumFractionDigits(8);
                    format.setMaximumFractionDigits(8);
                    formatted = format.format(number) + (ticker ? "" : " ฿");
                } else {
                    formatted = format.format(number) + (ticker ? "" : " ฿");
                }
                break;
            case "ETH":
                formatted = format.format(number) + (ticker ? "" : " Ξ");
                break;
            case "USDT":
                formatted = format.format(number) + (ticker ? "" : " ₮");
                break;
            default:
                // Fiat output keeps the locale's layout but swaps the locale symbol for "₽" or
                // "$".
                if (isFiat) {
                    formatted = format.format(number);
                    if (currencyCode.equals("RUB") && format.getCurrency() != null) {
                        formatted = formatted.replace(format.getCurrency().getSymbol(), "₽");
                    } else if ((currencyCode.equals("USD") && format.getCurrency() != null)) {
                        formatted = formatted.replace(format.getCurrency().getSymbol(), "$");
                    }
                } else {
                    formatted = format.format(number) + (ticker ? "" : " " + currencyCode);
                }
        }

        // The unit goes at the end when the text ends in a digit, so "2.3" becomes "2.3 M".
        // Otherwise it goes at the last no-break space or space, so "2.3 ฿" becomes "2.3 M ฿".
        // When there is no space, the unit is left out.
        if (abbreviate && absNumber >= 1_000_000) {
            if (Character.isDigit(formatted.charAt(formatted.length() - 1))) {
                return formatted + " " + unitString;
            } else {
                StringBuilder sb = new StringBuilder(formatted);
                if (formatted.contains("\u00A0")) {
                    sb.replace(formatted.lastIndexOf("\u00A0"),
                            formatted.lastIndexOf("\u00A0") + 1, " " + unitString + " ");
                } else if (formatted.contains(" ")) {
                    sb.replace(formatted.lastIndexOf(" "),
                            formatted.lastIndexOf(" ") + 1, " " + unitString + " ");
                } else {
                    return formatted;
                }
                return sb.toString();
            }
        } else {
            return formatted;
        }
    }

    public static String getCurrencySymbol(String currencyCode) {
        String symbol;
        // BTC and ETH have fixed symbols. Other codes use the JDK symbol for the default locale,
        // and an unknown code falls back to the code itself.
        switch (currencyCode) {
            case "BTC":
                symbol = "฿";
                break;
            case "ETH":
                symbol = "Ξ";
                break;
            default:
                try {
                    symbol = Currency.getInstance(currencyCode).getSymbol();
                } catch (Exception e) {
                    e.printStackTrace();
                    symbol = currencyCode;
                }
        }
        return symbol;
    }

    public static int extractDominantColor(Bitmap bitmap) {
        // Prefers the muted swatch and falls back to the dominant one; either is blended with
        // black at 0.3f. Returns 0, a fully transparent color, when neither swatch exists.
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch mutedSwatch = palette.getMutedSwatch();
        if (mutedSwatch != null) {
            return ColorBlender.blend(mutedSwatch.getRgb(), Color.BLACK, 0.3f);
        }
        Palette.Swatch dominantSwatch = palette.getDominantSwatch();
        if (dominantSwatch != null) {
            return ColorBlender.blend(dominantSwatch.getRgb(), Color.BLACK, 0.3f);

        }
        return 0;
    }

    /**
     * Returns the builder rather than a dialog, so the caller must call create() or show(). The
     * progress bar gets 25 dp of padding above and below.
     */
    public static AlertDialog.Builder createProgressDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ProgressBar pbProcessing = new ProgressBar(context);
        pbProcessing.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int paddingDp = dpToPx(25, context);
        pbProcessing.setPadding(0, paddingDp, 0, paddingDp);
        builder.setView(pbProcessing);
        return builder;
    }

    public static Uri getAffiliateUrl(String slug) {
        // Remote config must hold a JSON object keyed by slug. Returns null when the config is
        // empty or the slug is absent.
        String json = FirebaseRemoteConfig.getInstance().getString("exchange_affiliate_urls");
        if (!json.isEmpty()) {
            JsonObject urls = JsonParser.parseString(json).getAsJsonObject();
            if (urls.has(slug)) {
                return Uri.parse(urls.get(slug).getAsString());
            }
        }
        return null;
    }

    public static String getDisplayCurrency() {
        // Same rule as toSupportedCurrency, applied to the stored currency preference.
        switch (Prefs.getCurrency().toUpperCase()) {
            case "BTC":
            case "ETH":
                return Prefs.getCurrency().toUpperCase();
            default:
                return "USD";
        }
    }

    /**
     * The source the data server takes coin metadata from (the "source" of its coin-metadata
     * call): the market-data provider of the charts and exchange prices.
     */
    public static String getDataSource() {
        return "cryptocompare";
    }

    /**
     * PendingIntent.FLAG_IMMUTABLE, which callers add to FLAG_UPDATE_CURRENT; Android 12 and
     * later refuse a PendingIntent that states neither mutable nor immutable.
     */
    public static int getPendingIntentFlagUpdateCurrentIfImmutable() {
        return PendingIntent.FLAG_IMMUTABLE;
    }

    public static int getClearTopFlag() {
        return Intent.FLAG_ACTIVITY_CLEAR_TOP;
    }

    @NonNull
    public static Resources createLocalizedResources(Context context, Locale locale) {
        // Copies the configuration so the context's own configuration is not changed, then returns
        // the resources of a new context built with the locale.
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Uses the same bands as formatCurrencyValue: below 1_000_000 it returns "", exactly
     * 1_000_000_000 gives "M", and exactly 1_000_000_000_000 gives "B".
     */
    public static String getAbbreviationSuffix(double number) {
        number = Math.abs(number);
        String unitString = "";
        if (number >= 1_000_000) {
            if (number > 1_000_000_000_000d) {
                unitString = "T";
            } else if (number > 1_000_000_000) {
                unitString = "B";
            } else {
                unitString = "M";
            }
        }
        return unitString;
    }

    /**
     * Null or unparsable input returns 0 after printing the stack trace, so a real "0" cannot be
     * told apart from a failure.
     */
    public static double parseDoubleSafe(String value) {
        double result = 0;
        if (value != null) {
            try {
                result = Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Scales the magnitude of the value, capped at 10, linearly into the range 0.1 to 1.
     */
    public static float getScaleFactor(double cap) {
        // For example, 5 gives 5 × 0.9 / 10 + 0.1 = 0.55, and -20 is capped at 10 and gives 1.0.
        return Math.min(Math.abs((float) cap), 10f) * 0.9f / 10f + 0.1f;
    }

    public static boolean isStablecoin(String slug) {
        String data = FirebaseRemoteConfig.getInstance().getString("usd_stablecoin_symbols");
        // The comma-separated entries are not trimmed, and slugs must match them exactly,
        // including case.
        return Arrays.asList(TextUtils.split(data, ",")).contains(slug);
    }

    public static View createCloudTagView(String text, String imageUrl, Activity activity) {
        // Inflated with no parent view, so layout params from the root of the layout file are not
        // applied.
        View view = activity.getLayoutInflater().inflate(R.layout.item_cloud_tag, null);
        TextView label = view.findViewById(R.id.item_cloud_tag_title);
        label.setText(text);
        if (!imageUrl.isEmpty()) {
            ImageView imageView = view.findViewById(R.id.item_cloud_tag_icon);
            imageView.setVisibility(View.VISIBLE);
            // The Glide signature changes once per 259,200,000 ms, or three days, so the cached
            // icon is reloaded after that time.
            int cacheKey = (int) Math.ceil(System.currentTimeMillis() / 259_200_000d);
            com.bumptech.glide.Glide.with(activity).load(imageUrl)
                    .signature(new ObjectKey(cacheKey))
                    .placeholder(MyGlideModule.createDefaultShimmer(activity))
                    .into(imageView);
        }
        return view;
    }

    public static void restartMainActivity(FragmentActivity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        // setFlags replaces any existing flags with FLAG_ACTIVITY_CLEAR_TOP alone.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    /**
     * Measures every item of the list at the list's width and sets the list height
     * to the sum of the item heights plus the dividers between them.
     */
    public static void setListViewHeightToContent(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Items are measured with AT_MOST the list's current width, which is 0 before the list has
        // been laid out.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of items. For example, three 48 px items with 1 px
        // dividers give 146 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Lets checkManufacturerRestriction signal that its check finished, whether it showed a dialog
     * or not.
     */
    public interface Callback {
        void onComplete();
    }
}
