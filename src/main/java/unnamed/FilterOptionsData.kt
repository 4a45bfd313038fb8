/*
 * Filter choices read from JSON keys order, plan and providers, each a nullable list.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class FilterOptionsData(
    @SerializedName("order")
    val orders: List<String>? = emptyList(),
    @SerializedName("plan")
    val plans: List<String>? = emptyList(),
    @SerializedName("providers")
    val providers: List<String>? = emptyList()
)
