/*
 * The bodies that AlertApi and WalletAlertsApi send and receive. An alert is created for the
 * device's push token and removed by its guid; price, volume and market-cap alerts share one
 * shape. CreateAlertRequestV2 states the rule ("above", "below", "change") instead of a type
 * number. EmptyResponse is also how ErrorMapper reads an error body (message and API code).
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class CreateAlertRequest(
    @SerializedName("guid") val guid: String,
    @SerializedName("token") val token: String,
    @SerializedName("coin_slug") val slug: String,
    @SerializedName("coin_symbol") val symbol: String,
    @SerializedName("exchange") val exchange: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("type") val type: Int,
    @SerializedName("value") val value: Double,
    @SerializedName("repeat") val repeat: Int = 0,
)

data class CreateAlertRequestV2(
    @SerializedName("guid") val guid: String,
    @SerializedName("token") val token: String,
    @SerializedName("coin_slug") val slug: String,
    @SerializedName("exchange") val exchange: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("rule") val rule: String,
    @SerializedName("value") val value: Double,
    @SerializedName("repeat") val repeat: Int = 0,
)

data class DeleteAlertRequest(
    @SerializedName("guid") val guid: String,
    @SerializedName("token") val token: String,
)

data class AlertResponse(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("guid") val guid: String? = null,
    @SerializedName("message") val message: String? = null,
)

data class EmptyResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("code") val code: Int = 0,
)

/** status 1 when the server moved the alerts to the new token. */
data class TokenRefreshResult(@SerializedName("status") val status: Int = 0)

/** The wallets (blockchain and address) whose transactions should, or should no longer, alert. */
data class AlertRequest(@SerializedName("accounts") val accounts: List<SelectedItem>)

/** One wallet picked for transaction alerts. */
data class SelectedItem(
    @SerializedName("blockchain") val blockchain: String,
    @SerializedName("address") val address: String,
)
