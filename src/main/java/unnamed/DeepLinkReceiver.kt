/*
 * Hands on each deep link AppsFlyer resolves for this install (a direct or deferred link).
 */
package unnamed

import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkResult

class DeepLinkReceiver {
    fun listen(onDeepLink: (DeepLink) -> Unit) {
        AppsFlyerLib.getInstance().subscribeForDeepLink { result ->
            if (result.status == DeepLinkResult.Status.FOUND) result.deepLink?.let(onDeepLink)
        }
    }
}
