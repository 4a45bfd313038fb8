/*
 * Wraps a video url so it can be passed between Android components as a Parcelable, and builds one
 * from a news item.
 */
package common.views.video_player

import android.os.Parcel
import android.os.Parcelable
import unnamed.NewsItem

data class VideoItem(val url: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoItem> = VideoItemCreator()

        @JvmStatic
        fun fromArticleItem(articleItem: NewsItem): VideoItem {
            return VideoItem(
                articleItem.url ?: ""
            )
        }
    }
}
