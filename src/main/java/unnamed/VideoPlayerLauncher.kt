/*
 * Logs an open-video analytics event, then starts VideoPlayerActivity with the item's URL as an
 * intent extra.
 */
package unnamed

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import common.views.video_player.VideoItem
import common.views.video_player.VideoPlayerActivity

object VideoPlayerLauncher {
    @JvmStatic
    fun openVideo(
        activity: FragmentActivity,
        item: VideoItem
    ) {
        Analytics.logEvent(FilterEvent.OpenVideo)
        val playerIntent = Intent(activity, VideoPlayerActivity::class.java)
        // Only the URL is passed, so the rest of the VideoItem never reaches the activity.
        playerIntent.putExtra("video_Item_Param", item.url)
        activity.startActivity(playerIntent)
    }
}
