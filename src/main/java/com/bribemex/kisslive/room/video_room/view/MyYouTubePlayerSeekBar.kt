/*
 * Lays out a time label, a SeekBar and a duration label in one row, and is driven as a listener of
 * the YouTube player. Player callbacks set the bar's maximum from the duration, move the thumb
 * each second and shade the loaded part. A touch drag raises the seeking flag so these updates
 * don't pull the thumb away, and releasing it hands the progress to the listener. Progress is
 * counted in whole seconds throughout.
 */
package com.bribemex.kisslive.room.video_room.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

/**
 * The video room's seek bar: follows the player's position and duration, and reports a position
 * the user drags to through YouTubePlayerSeekBarListener.seekTo (in seconds).
 */
class MyYouTubePlayerSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), YouTubePlayerListener, SeekBar.OnSeekBarChangeListener {

    private val currentTimeTv = TextView(context)
    private val seekBar = SeekBar(context)
    private val durationTv = TextView(context)

    /**
     * True from the start to the end of a touch drag; while it is set, onCurrentSecond leaves the
     * thumb where the user holds it.
     */
    private var seeking = false
    private var listener: YouTubePlayerSeekBarListener? = null

    init {
        orientation = HORIZONTAL
        addView(currentTimeTv)
        // Width 0 with weight 1 gives the bar all the room the two labels leave.
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(durationTv)
        // the times stand on the black player: white text reads there
        currentTimeTv.setTextColor(Color.WHITE)
        durationTv.setTextColor(Color.WHITE)
        currentTimeTv.text = formatTime(0f)
        durationTv.text = formatTime(0f)
        seekBar.setOnSeekBarChangeListener(this)
    }

    fun setYoutubePlayerSeekBarListener(listener: YouTubePlayerSeekBarListener?) {
        this.listener = listener
    }

    /**
     * Drops the fraction and never rolls into hours: 125.7f gives "2:05", 3725f gives "62:05".
     */
    private fun formatTime(seconds: Float): String {
        val total = seconds.toInt()
        return String.format("%d:%02d", total / 60, total % 60)
    }

    /**
     * Runs for drags and for player updates alike, so the label always shows the thumb's time.
     */
    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        currentTimeTv.text = formatTime(progress.toFloat())
    }

    override fun onStartTrackingTouch(bar: SeekBar) {
        seeking = true
    }

    override fun onStopTrackingTouch(bar: SeekBar) {
        seeking = false
        // Seeks once per drag, on release, not on each move.
        listener?.seekTo(bar.progress.toFloat())
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        if (!seeking) seekBar.progress = second.toInt()
    }

    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        durationTv.text = formatTime(duration)
        // Truncated to whole seconds: a duration of 212.9 gives a max of 212.
        seekBar.max = duration.toInt()
    }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
        // Scaled to the bar's max, so 0.5 of a 212-second video shades up to 106.
        seekBar.secondaryProgress = (loadedFraction * seekBar.max).toInt()
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        // Setting progress also resets the time label through onProgressChanged.
        if (state == PlayerConstants.PlayerState.ENDED || state == PlayerConstants.PlayerState.UNSTARTED) {
            seekBar.progress = 0
        }
    }

    override fun onReady(youTubePlayer: YouTubePlayer) {}
    override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {}
    override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate) {}
    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {}
    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}
    override fun onApiChange(youTubePlayer: YouTubePlayer) {}
}
