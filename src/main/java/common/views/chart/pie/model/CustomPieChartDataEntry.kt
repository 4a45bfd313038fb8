/*
 * Holds one pie chart slice (its share, color, icon address, name, symbol and display text) and
 * writes or reads it as Parcel fields in one fixed order.
 */
package common.views.chart.pie.model

import android.os.Parcel
import android.os.Parcelable

data class CustomPieChartDataEntry(
        val percentage: Float,
        val color: Int,
        val iconUrl: String,
        val name: String,
        val symbol: String,
        val formattedValue: String
) : Parcelable {

    /**
     * Lets callers leave out the symbol, which is then stored as an empty string.
     */
    constructor(percentage: Float,
                color: Int,
                iconUrl: String,
                name: String,
                formattedValue: String) : this(percentage, color, iconUrl, name, "", formattedValue)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The read order in createFromParcel must match this write order field by field; swapping two
     * writes would put values into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeFloat(percentage)
        parcel.writeInt(color)
        parcel.writeString(iconUrl)
        parcel.writeString(name)
        parcel.writeString(symbol)
        parcel.writeString(formattedValue)
    }

    companion object CREATOR : Parcelable.Creator<CustomPieChartDataEntry> {
        override fun createFromParcel(parcel: Parcel): CustomPieChartDataEntry {

            // Each string read is asserted non-null, so a parcel holding null at a string position
            // throws here.
            return CustomPieChartDataEntry(
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CustomPieChartDataEntry?> = arrayOfNulls(size)
    }
}
