/*
 * The ending of the app's topic names: "_" and the language the app is shown in, so that each
 * language's messages go to their own subscribers ("news_24h_us_en").
 */
package unnamed;

import java.util.Locale;

public final class TopicSuffixProvider {
    private TopicSuffixProvider() {
    }

    public static String getSuffix() {
        return "_" + Prefs.getLocaleCode().toLowerCase(Locale.ROOT);
    }
}
