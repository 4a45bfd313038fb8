/*
 * Reads a deep link: the destination it names (deep_link_value) and the value that goes with it
 * (deep_link_sub1: a coin slug, a giveaway id or a promo code), which is stored as AppPrefs'
 * appsFlyerSub1 for DestinationNavigator. A link opened as a URI carries both as query parameters;
 * an AppsFlyer deep link carries them as its values.
 */
package unnamed

import android.net.Uri
import com.appsflyer.deeplink.DeepLink

class DeepLinkParser {
    fun parseUri(uri: Uri): PlanDestination =
        parse(uri.getQueryParameter(VALUE), uri.getQueryParameter(SUB1))

    fun parseDeepLink(link: DeepLink): PlanDestination =
        parse(link.deepLinkValue, link.getStringValue(SUB1))

    private fun parse(value: String?, sub1: String?): PlanDestination {
        if (sub1 != null) AppPrefs.getInstance().setAppsFlyerSub1(sub1)
        return PlanDestination.fromName(value)
    }

    private companion object {
        const val VALUE = "deep_link_value"
        const val SUB1 = "deep_link_sub1"
    }
}
