/*
 * Reports a completed purchase to AppsFlyer as a purchase event (products and order id), so the
 * purchase is attributed to the campaign that brought the user.
 */
package unnamed

import android.content.Context
import com.android.billingclient.api.Purchase
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

class PurchaseReporter {

    fun report(context: Context, purchase: Purchase) {
        val values = mapOf<String, Any>(
            AFInAppEventParameterName.CONTENT_ID to purchase.products.joinToString(","),
            AFInAppEventParameterName.ORDER_ID to (purchase.orderId ?: "")
        )
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, values)
    }
}
