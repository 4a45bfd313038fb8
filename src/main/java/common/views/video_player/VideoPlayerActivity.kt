/*
 * Full-screen activity that plays one video url taken from its intent. The player is created and
 * wired to the view and controls in onResume, and released in onPause or onStop. Releasing stores
 * the position, window index and play-when-ready flag in fields, so the next onResume continues
 * from there. While playing it keeps the screen on, and it logs total play time to analytics.
 */
package common.views.video_player

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.PlaybackStats
import com.google.android.exoplayer2.analytics.PlaybackStatsListener
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.oblabex.cryptocyrrency.R
import unnamed.Analytics
import unnamed.AnalyticsParam
import unnamed.FilterEvent
import unnamed.PlayerControlBinder

class VideoPlayerActivity : FragmentActivity() {

    private lateinit var videoView: StyledPlayerView
    private var player: ExoPlayer? = null
    private var videoItemUrl: String? = null
    /**
     * These three fields carry playback state across a release; they start at the beginning of the
     * first window with autoplay on.
     */
    private var playbackPosition = 0L
    private var windowIndex = 0
    private var playWhenReady = true
    private var playerPositionKey = "KEY_PLAYER_POSITION"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        bindViews()
    }

    override fun onResume() {
        super.onResume()
        initializePlayer()
        initControls()
    }

    override fun onPause() {
        super.onPause()
        // The player is released in both onPause and onStop; the second call finds player null and
        // does nothing.
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    private fun bindViews() {
        videoView = findViewById(R.id.video_view)
        videoItemUrl = intent.getStringExtra("video_Item_Param")
    }

    private fun initControls() {
        PlayerControlBinder().bind(this, videoView)
    }

    private fun initializePlayer() {
        player = ExoPlayer.Builder(this)
                .setRenderersFactory(DefaultRenderersFactory(this).setAllowedVideoJoiningTimeMs(5000))
                .build()
        // Listeners are added right after the player is built, so they are attached before prepare
        // starts loading.
        addListeners()
        player?.apply {
            videoView.player = player
            setMediaItem(
                    MediaItem.Builder().setUri(videoItemUrl!!)
                            .setLiveConfiguration(
                                MediaItem.LiveConfiguration.Builder()
                                    .setMaxPlaybackSpeed(1.02f)
                                    .build()
                            )
                            .build()
            )
            setPlayWhenReady(this@VideoPlayerActivity.playWhenReady)
            // Restores the position saved by releasePlayer, which is 0 on the first start.
            seekTo(windowIndex, playbackPosition)
            prepare()
            if (this@VideoPlayerActivity.playWhenReady) play()
        }
    }

    private fun addListeners() {
        player?.addAnalyticsListener(this.let {
            PlaybackStatsListener(true) { _, playbackStats ->
                it.logPlaybackStats(playbackStats)
            }
        })
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // ended, idle
                    Player.STATE_ENDED, Player.STATE_IDLE -> videoView.keepScreenOn = false
                    else -> {
                        // For any other state, the screen stays on only if the player's
                        // playWhenReady flag is set.
                        if (player?.playWhenReady == true)
                            videoView.keepScreenOn = true
                        else
                            videoView.keepScreenOn = false
                    }
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                onPlaybackStateChanged(player?.playbackState ?: Player.STATE_IDLE)
            }
        })
    }

    private fun logPlaybackStats(playbackStats: PlaybackStats) {
        Analytics.logEventWithBuilder(
                FilterEvent.CloseVideo
        ) {
            // Play time is converted from milliseconds to seconds; for example, 90500 ms is logged
            // as 90.5.
            putDouble(AnalyticsParam.VideoPlayBackTime, playbackStats.totalPlayTimeMs / 1000.0)
        }
    }

    private fun releasePlayer() {
        player?.apply {
            playbackPosition = currentPosition
            windowIndex = currentWindowIndex
            this@VideoPlayerActivity.playWhenReady = getPlayWhenReady()
            release()
        }
        // Clearing the reference makes a second release a no-op and lets initializePlayer build a
        // fresh instance.
        player = null
    }
}
