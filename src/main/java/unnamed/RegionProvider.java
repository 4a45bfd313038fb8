/*
 * The user's region as it goes into topic names: the country of the app's locale, lower case
 * ("us", "de"), or "global" when the locale names no country.
 */
package unnamed;

import java.util.Locale;

public class RegionProvider {
    public String getRegion() {
        String country = Locale.getDefault().getCountry();
        return country.isEmpty() ? "global" : country.toLowerCase(Locale.ROOT);
    }
}
