/*
 * Builds a custom control overlay for a YouTube player in a video room and wires it to the player
 * and to VCRVideoModeManage. On construction it inflates the layout, mirrors two icons for
 * right-to-left layouts and registers a tracker, the seekbar, a fade helper and a state listener
 * on the player. Player state callbacks drive isPlaying, the play/pause icon, the loading spinner
 * and the panel background. Only room admins can play, pause and seek, and play, pause and seek
 * actions are both applied locally and reported through VCRVideoModeManage. The caller attaches
 * getRootView() and calls refreshControlUIByLoginUserRote when the user's admin status may have
 * changed.
 */
package com.bribemex.kisslive.room.video_room

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.video_room.view.MyYouTubePlayerSeekBar
import com.bribemex.kisslive.room.video_room.view.YouTubePlayerSeekBarListener
import com.bribemex.kisslive.util.ViewUtil
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.utils.FadeViewHelper
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible as invisible
import com.bribemex.kisslive.util.visible

class MyCustomYouTubePlayerUIController(
    /**
     * the [YouTubePlayer] for which this UI controller is for.
     */
    private val youTubePlayer: YouTubePlayer,
    private val youTubePlayerView: YouTubePlayerView,
) : AbstractYouTubePlayerListener() {

    /**
     * Inflated without a parent, so it appears only once the caller adds getRootView() to a
     * container.
     */
    private val rootView: View =
        View.inflate(youTubePlayerView.context, R.layout.video_room_custom_youtube_player_ui_controller_layout, null)
    /**
     * Supplies currentSecond, which is reported when an admin presses play or pause.
     */
    private val playerTracker: YouTubePlayerTracker = YouTubePlayerTracker()

    private var panel: View = rootView.findViewById(R.id.panel)
    private var controlsContainer: View = rootView.findViewById(R.id.controlsContainer)
    private var syncBtn: ImageView = rootView.findViewById(R.id.syncBtn)
    private var closeBtn: ImageView = rootView.findViewById(R.id.closeBtn)
    private var playPauseBtn: ImageView = rootView.findViewById(R.id.playPauseBtn)
    private var listBtn: ImageView = rootView.findViewById(R.id.listBtn)
    private var soundBtn: ImageView = rootView.findViewById(R.id.soundBtn)
    private var seekbar: MyYouTubePlayerSeekBar = rootView.findViewById(R.id.seekbar)
    private val progressBar: ProgressBar = rootView.findViewById(R.id.progressBar)
    /**
     * fade in/out animation controller for the container view of all the UI controls (buttons, seekbar, etc).
     */
    private val fadeControlsContainer: FadeViewHelper = FadeViewHelper(controlsContainer)

    /**
     * updateState runs first so isPlaying is current, then the branches below set the icon for
     * this particular state.
     */
    private val youTubePlayerStateListener = object : AbstractYouTubePlayerListener() {
        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
            updateState(state)

            if (state == PlayerState.PLAYING || state == PlayerState.PAUSED || state == PlayerState.VIDEO_CUED) {
                panel.setBackgroundColor(ContextCompat.getColor(panel.context, android.R.color.transparent))
                progressBar.gone()
                playPauseBtn.visible()

                // This overrides the icon set inside updateState: on PLAYING, updateState shows
                // the play icon, then this call swaps it for stop for admins or a transparent
                // image for everyone else.
                updatePlayPauseButtonIcon(state == PlayerState.PLAYING)
            } else {
                updatePlayPauseButtonIcon(false)

                // BUFFERING shows the spinner and makes the button invisible, keeping its layout
                // space; ENDED and other states only get the play icon.
                if (state == PlayerState.BUFFERING) {
                    progressBar.visible()
                    panel.setBackgroundColor(ContextCompat.getColor(panel.context, android.R.color.transparent))
                    playPauseBtn.invisible()
                }

                if (state == PlayerState.UNSTARTED) {
                    progressBar.gone()
                    playPauseBtn.visible()
                }
            }
        }
    }

    private var isMatchParent: Boolean = false
    /**
     * Changed only by updateState, for PLAYING, PAUSED and ENDED; BUFFERING and other states keep
     * the previous value.
     */
    private var isPlaying: Boolean = false
    /**
     * Local flag starting at false, so the sound-on icon is shown first; it is not read back from
     * the player.
     */
    private var isMute: Boolean = false

    init {
        // 预处理镜像布局
        if (ViewUtil.isRtl()) {
            syncBtn.scaleX = -1f
            closeBtn.scaleX = -1f
        } else {
            syncBtn.scaleX = 1f
            closeBtn.scaleX = 1f
        }
    }

    /**
     * Runs after the property initializers and the mirroring block, so all views and the fade
     * helper already exist.
     */
    init {
        initClickListeners()

        updateSoundButtonIcon()
        refreshControlUIByLoginUserRote()
    }

    private fun initClickListeners() {
        youTubePlayer.addListener(playerTracker)
        youTubePlayer.addListener(seekbar)
        youTubePlayer.addListener(fadeControlsContainer)
        youTubePlayer.addListener(youTubePlayerStateListener)

        // A drag seeks locally, then reports SEEK with the time truncated to whole seconds, e.g.
        // 42.9 becomes 42.
        seekbar.setYoutubePlayerSeekBarListener(object : YouTubePlayerSeekBarListener {
            override fun seekTo(time: Float) {
                youTubePlayer.seekTo(time)
                VCRVideoModeManage.controlVideoPlayStatus(VCRControlVideoPlayStatusActionEnum.SEEK, time.toInt())
            }
        })

        // Tapping the empty panel fades the controls container in or out.
        panel.setOnClickListener { fadeControlsContainer.toggleVisibility() }

        playPauseBtn.setOnClickListener {
            onPlayButtonPressed()
        }

        syncBtn.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick())
                return@setOnClickListener

            VCRVideoModeManage.syncData()
        }

        closeBtn.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick())
                return@setOnClickListener

            VCRVideoModeManage.setVideoMode(false)
        }

        listBtn.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick())
                return@setOnClickListener

            VCRVideoModeManage.showVideoListDialog()
        }

        soundBtn.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick())
                return@setOnClickListener

            // The player call depends on the old flag, which is flipped afterwards so the icon
            // matches the new mute state.
            if (isMute) {
                youTubePlayer.unMute()
            } else {
                youTubePlayer.mute()
            }
            isMute = !isMute
            updateSoundButtonIcon()
        }

    }

    /**
     * Invoke the player's corresponding jsapi action and control the playback status of the player.
     */
    private fun onPlayButtonPressed() {
        // Taps from non-admins are ignored entirely, so they cannot change playback or broadcast
        // anything.
        if (!RoomDataCenter.getInstance().isRoomAdmin)
            return

        // isPlaying is not changed here; the icon only updates once the player reports the new
        // state, and the reported second is truncated, e.g. 12.8 becomes 12.
        if (isPlaying) {
            youTubePlayer.pause()

            VCRVideoModeManage.controlVideoPlayStatus(VCRControlVideoPlayStatusActionEnum.PAUSE, playerTracker.currentSecond.toInt())
        } else {
            youTubePlayer.play()

            VCRVideoModeManage.controlVideoPlayStatus(VCRControlVideoPlayStatusActionEnum.PLAY, playerTracker.currentSecond.toInt())
        }
    }

    /**
     * With true, admins see the stop icon and other users a transparent image, which hides the
     * control; with false, everyone sees the play icon.
     */
    private fun updatePlayPauseButtonIcon(show: Boolean) {
        val resId = if (show) {
            if (RoomDataCenter.getInstance().isRoomAdmin)
                R.mipmap.video_room_stop_btn
            else
                android.R.color.transparent
        } else {
            R.mipmap.video_room_play_btn
        }
        playPauseBtn.setImageResource(resId)
    }

    private fun updateSoundButtonIcon() {
        val resId = if (isMute) {
            R.mipmap.video_room_sound_off_btn
        } else {
            R.mipmap.video_room_sound_on_btn
        }
        soundBtn.setImageResource(resId)
    }

    private fun updateState(state: PlayerState) {
        when (state) {
            PlayerState.PLAYING -> {
                isPlaying = true
            }

            PlayerState.ENDED, PlayerState.PAUSED -> {
                isPlaying = false
            }

            else -> {}
        }

        // Shows the play icon while playing and the stop or transparent icon otherwise; during
        // onStateChange this is replaced straight away.
        updatePlayPauseButtonIcon(!isPlaying)
    }

    /**
     * Admins get the close button and seekbar; for others the close button is removed from layout
     * and the seekbar hidden but keeps its space, and the play/pause icon is recomputed for the
     * current role.
     */
    fun refreshControlUIByLoginUserRote() {
        if (RoomDataCenter.getInstance().isRoomAdmin) {
            closeBtn.visible()
            seekbar.visible()
        } else {
            closeBtn.gone()
            seekbar.invisible()
        }
        updatePlayPauseButtonIcon(isPlaying)
    }

    /**
     * Returns the inflated overlay, which has no parent until the caller attaches it.
     */
    fun getRootView(): View {
        return rootView
    }
}
