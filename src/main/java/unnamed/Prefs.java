/*
 * The app's settings as one static facade over the default SharedPreferences file: typed values
 * read and written by key, the chosen currency, the app language, the favourite coins (kept as
 * one comma-separated "favorites" entry) and the portfolio chart tab. App.onCreate calls init
 * before anything reads a value; init also hands the application context to AppContext.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Prefs {
    private static final String FAVORITES = "favorites";

    private static SharedPreferences prefs;

    private Prefs() {
    }

    public static void init(Context context) {
        AppContext.init(context);
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static String getString(SettingKey key) {
        return getString(key.getKey(), "");
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putString(SettingKey key, String value) {
        putString(key.getKey(), value);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences has no double, so the exact bits are kept in a long.
     */
    public static double getDouble(String key, double defaultValue) {
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0L)) : defaultValue;
    }

    public static void putDouble(String key, double value) {
        putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * The currency prices are shown in, a code such as "USD" or "EUR".
     */
    public static String getCurrency() {
        return getString("currency", "USD");
    }

    public static void setCurrency(String currency) {
        putString("currency", currency);
    }

    /**
     * The language the app is shown in; the device's language until the user picks one.
     */
    public static String getLocaleCode() {
        return getString("language", Locale.getDefault().getLanguage());
    }

    public static List<String> getFavorites() {
        String favorites = getString(FAVORITES, "");
        return favorites.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(favorites.split(",")));
    }

    public static boolean isFavorite(String slug) {
        return getFavorites().contains(slug);
    }

    public static void addFavorite(String slug) {
        List<String> favorites = getFavorites();
        if (!favorites.contains(slug)) {
            favorites.add(slug);
            putString(FAVORITES, TextUtils.join(",", favorites));
        }
    }

    public static void removeFavorite(String slug) {
        List<String> favorites = getFavorites();
        if (favorites.remove(slug)) {
            putString(FAVORITES, TextUtils.join(",", favorites));
        }
    }

    public static int getChartTab() {
        return getInt("portfolioChartTab", 0);
    }

    public static void setChartTab(int tab) {
        putInt("portfolioChartTab", tab);
    }

    public static void setOnboardingShown(boolean shown) {
        putBoolean("onboardingShown", shown);
    }

    /**
     * The version of the stored settings' layout, written by SettingsMigrator once it has run.
     */
    public static void setSchemaVersion(int version) {
        putInt("schemaVersion", version);
    }

    public static boolean isUpgradeFlagSet() {
        return getInt("schemaVersion", 0) > 0;
    }
}
