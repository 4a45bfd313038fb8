/*
 * A plan on sale as Play Billing described it, stored by product id so the plan screens can show
 * its title, price and trial without asking Play again.
 */
package unnamed

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ProductInfo : RealmObject() {
    @PrimaryKey
    var productId: String = ""
    var type: String = ""
    var title: String = ""
    var description: String = ""
    var formattedPrice: String = ""
    var priceCurrencyCode: String = ""
    var freeBillingPeriod: String = ""
    var paidBillingPeriod: String = ""
    var localizedIn: String = ""
    var skuDetailsToken: String = ""
}
