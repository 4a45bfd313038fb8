/*
 * Holds one benefits filter selection (a sort order, plan and partner lists, and two partner
 * flags) and passes it between Android components as a Parcel. writeToParcel and createFromParcel
 * must read and write the five fields in the same order, and booleans travel as ints 1 or 0.
 */
package app.common.core.model.benefits

import android.os.Parcel
import android.os.Parcelable

data class FilterOptionsItem(
    val order: String = "",
    val plans: List<String> = listOf(),
    val partners: List<String> = listOf(),
    val isAllPartnersSelected: Boolean = true,
    var selectPartners : Boolean = true
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(order)
        parcel.writeStringList(plans)
        parcel.writeStringList(partners)
        parcel.writeInt(if (isAllPartnersSelected) 1 else 0)
        parcel.writeInt(if (selectPartners) 1 else 0)
    }

    /**
     * True if the order is set to anything other than "recently_added", or any plan is chosen, or
     * not all partners are selected; && binds tighter than ||, so an empty order with no plans and
     * all partners gives false.
     */
    fun isFiltered(): Boolean {
        return order.isNotEmpty() && order != "recently_added" || plans.isNotEmpty() || !isAllPartnersSelected
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterOptionsItem> {
        override fun createFromParcel(parcel: Parcel): FilterOptionsItem {
            return FilterOptionsItem(
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<FilterOptionsItem?> {
            return arrayOfNulls(size)
        }
    }
}
