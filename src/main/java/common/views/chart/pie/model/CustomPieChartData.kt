/*
 * Sends a pie chart's entry list through an Android Parcel: writing stores the entry count and
 * then each entry's fields in list order, and reading rebuilds each entry with the entry's own
 * creator, so both sides must keep the same order.
 */
package common.views.chart.pie.model

import android.os.Parcel
import android.os.Parcelable

data class CustomPieChartData(
    val entries: List<CustomPieChartDataEntry>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(entries.size)

        entries.forEach { entry ->

            entry.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<CustomPieChartData> {

        override fun createFromParcel(parcel: Parcel): CustomPieChartData {

            // The count is read first because writeToParcel puts it ahead of the entries; a count
            // of 0 gives an empty list.
            val size = parcel.readInt()
            val entries = ArrayList<CustomPieChartDataEntry>(size)

            for (i in 0 until size) {
                entries.add(CustomPieChartDataEntry.createFromParcel(parcel))
            }

            return CustomPieChartData(entries)
        }

        override fun newArray(size: Int): Array<CustomPieChartData?> = arrayOfNulls(size)
    }

}
