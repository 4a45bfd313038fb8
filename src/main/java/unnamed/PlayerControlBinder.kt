/*
 * Wires a video screen's player controls to its activity: the full-screen button turns the screen
 * to landscape, and back to the device's own orientation when pressed again.
 */
package unnamed

import android.app.Activity
import android.content.pm.ActivityInfo
import com.google.android.exoplayer2.ui.StyledPlayerView

class PlayerControlBinder {
    fun bind(activity: Activity, playerView: StyledPlayerView) {
        playerView.setFullscreenButtonClickListener { isFullScreen ->
            activity.requestedOrientation =
                if (isFullScreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
