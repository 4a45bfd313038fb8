/*
 * Rebuilds a VideoItem from a parcel by reading back the single url string that writeToParcel
 * wrote.
 */
package common.views.video_player

import android.os.Parcel
import android.os.Parcelable

class VideoItemCreator : Parcelable.Creator<VideoItem> {
    override fun createFromParcel(parcel: Parcel): VideoItem {
        return VideoItem(parcel.readString()!!)
    }

    override fun newArray(size: Int): Array<VideoItem?> {
        return arrayOfNulls(size)
    }

}
