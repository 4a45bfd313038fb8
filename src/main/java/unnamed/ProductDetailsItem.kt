package unnamed

import com.android.billingclient.api.ProductDetails

/**
 * ProductDetailsItem which contains the information of a product from the billing library.
 *
 * @param productId unique identifier for a product.
 * @param type type of the product.
 * @param title title of the product.
 * @param description description of the product.
 * @param localizedIn localized Ids.
 * @param skuDetailsToken token of the product.
 * @param priceCurrencyCode currency code for the price.
 * @param formattedPrice formatted price for product.
 * @param freeBillingPeriod free trial period.
 * @param paidBillingPeriod paid subscription period.
 * @param productDetails reference to the base product details object from the billing library.
 */
data class ProductDetailsItem(private val productId: String,
                              private val type: String,
                              private val title: String,
                              private val description: String,
                              private val localizedIn: String,
                              private val skuDetailsToken: String,
                              private val priceCurrencyCode: String,
                              private val formattedPrice: String,
                              private val freeBillingPeriod: String,
                              private val paidBillingPeriod: String,
                              private val productDetails: ProductDetails) {
    /**
     * The constructor properties are private, so these getters are the only read access from
     * outside.
     */
    fun getProductId(): String {
        return productId
    }

    fun getType(): String {
        return type
    }

    fun getTitle(): String {
        return title
    }

    fun getDescription(): String {
        return description
    }

    fun getLocalizedIn(): String {
        return localizedIn
    }

    fun getSkuDetailsToken(): String {
        return skuDetailsToken
    }

    fun getPriceCurrencyCode(): String {
        return priceCurrencyCode
    }

    fun getFormattedPrice(): String {
        return formattedPrice
    }

    fun getFreeBillingPeriod(): String {
        return freeBillingPeriod
    }

    fun getPaidBillingPeriod(): String {
        return paidBillingPeriod
    }

    companion object {

        /**
         * Get a product details item from the ProductDetails object of the billing library.
         *
         * @param productDetails ProductDetails instance
         * @return mapped ProductDetailsItem
         */
        fun fromProductDetails(productDetails: ProductDetails): ProductDetailsItem {

            // subscriptionOfferDetails is null for one-time products. In that case all four price
            // fields end up as empty strings.
            val offerList: List<ProductDetails.SubscriptionOfferDetails?>? = productDetails.subscriptionOfferDetails
            var pricingPhasesList: List<ProductDetails.PricingPhase>? = null
            if (!offerList.isNullOrEmpty()) {
                // With more than one offer the second one is used.
                val offer = offerList
                        .let { if (it.size > 1) offerList[1] else offerList[0] }
                // Elements of the offer list may be null. A null offer leaves pricingPhasesList
                // null.
                pricingPhasesList = offer?.pricingPhases?.pricingPhaseList
            }

            // A null phase list makes every price field null. An empty one makes get(0) throw
            // IndexOutOfBoundsException.
            val defaultOffer = pricingPhasesList?.get(0)
            val priceCurrencyCode: String? = defaultOffer?.priceCurrencyCode
            val formattedPrice: String? = defaultOffer?.formattedPrice
            val freeBillingPeriod: String? = defaultOffer?.billingPeriod
            val paidBillingPeriod: String? = defaultOffer?.billingPeriod

            // These come straight from ProductDetails, independent of which offer was picked.
            val productId: String = productDetails.productId
            val type: String = productDetails.productType
            val title: String = productDetails.title
            val description: String = productDetails.description
            val localizedIn = ""
            val skuDetailsToken = ""

            // Null price fields become "", so the item never holds null strings. Equality as a
            // data class also compares productDetails.
            return ProductDetailsItem(
                    productId,
                    type,
                    title,
                    description,
                    localizedIn,
                    skuDetailsToken,
                    priceCurrencyCode ?: "",
                    formattedPrice ?: "",
                    freeBillingPeriod ?: "",
                    paidBillingPeriod ?: "",
                    productDetails
            )
        }

        /**
         * Get a list of product details items from a list of product details from the billing library.
         *
         * @param productDetailsList list of product details
         * @return list of mapped ProductDetailsItem
         */
        fun fromProductDetailsList(productDetailsList: List<ProductDetails>?): List<ProductDetailsItem> {
            // Null or empty input returns an empty list. Otherwise the result is a new list
            // presized to the input, with one item per product in input order.
            if (!productDetailsList.isNullOrEmpty()) {
                val itemList: MutableList<ProductDetailsItem> = ArrayList(productDetailsList.size)
                for (productDetails in productDetailsList) {
                    itemList.add(fromProductDetails(productDetails))
                }
                return itemList
            }
            return emptyList()
        }
    }
}
