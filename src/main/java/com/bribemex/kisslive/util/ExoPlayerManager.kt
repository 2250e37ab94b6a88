/*
 * Plays one URI at a time through a single ExoPlayer, shown in whichever PlayerView was passed
 * last, with media read through a cache-backed data source. playVideo builds the player and its
 * listener on first use, moves the player onto the given view, and reloads media only when the URI
 * or the view changed; otherwise it just resumes. A main-thread handler polls every 500 ms and
 * sends position to the PlaybackListener while playing, and the listener also gets ready,
 * completion and play/pause events. release tears the player down, so the next playVideo builds a
 * fresh one.
 */
package com.bribemex.kisslive.util

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import androidx.media3.exoplayer.util.EventLogger
import java.lang.ref.WeakReference
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource

class ExoPlayerManager {
    private var exoPlayer: ExoPlayer? = null
    /**
     * Context and view are held weakly, so either can be garbage collected while the manager still
     * exists; every use must handle get() returning null.
     */
    private var wfContext: WeakReference<Context?>? = null
    private var wfPlayerView: WeakReference<PlayerView?>? = null
    /**
     * Compared in playVideo to decide whether media must be reloaded; cleared by release.
     */
    private var currentUri: Uri? = null

    private var playerListener: Player.Listener? = null
    private var playbackListener: PlaybackListener? = null
    /**
     * Read by the listener at callback time, so the needResize of the latest playVideo call
     * applies even though the listener is built once.
     */
    private var resizeEnabled = false

    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself every 500 ms while exoPlayer is non-null and stops when it is null; it
     * keeps polling while paused but reports only when playing.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            exoPlayer?.let { player ->
                if (player.isPlaying) {
                    playbackListener?.onProgress(player.currentPosition, player.duration)
                }
                progressHandler.postDelayed(this, 500)
            }
        }
    }

    /**
     * Every callback has an empty default body, so implementers override only the ones they need.
     */
    interface PlaybackListener {
        fun onProgress(position: Long, duration: Long) {}
        fun onPaused() {}
        fun onPlaying() {}
        fun onCompleted() {}
        fun onReady() {}
    }

    /**
     * Width is set to the screen width and height follows the video ratio. For example, a
     * 1920x1080 video on a 1080-wide screen gives a ratio of about 1.778 and a height of 607.
     */
    private fun adjustPlayerViewOrientation(videoSize: VideoSize) {
        val playerView = wfPlayerView?.get() ?: return
        // A zero dimension, as reported before the size is known, would cause a division by zero,
        // so the view is left unchanged.
        if (videoSize.width == 0 || videoSize.height == 0) return
        val videoRatio = videoSize.width.toFloat() / videoSize.height

        val screenWidth = ScreenUtil.screenWidth

        val layoutParams = playerView.layoutParams
        layoutParams.width = screenWidth
        layoutParams.height = (screenWidth / videoRatio).toInt()     // 按比例算出高度
        playerView.layoutParams = layoutParams

        playerView.rotation = 0f
        playerView.requestLayout()
    }


    private fun buildCacheDataSourceFactory(context: Context): DataSource.Factory {
        val httpDataSourceFactory = DefaultDataSource.Factory(context)
        // flag 2: ignore the cache on error
        val cacheDataSourceFactory: DataSource.Factory =
            CacheDataSource.Factory().setCache(ExoPlayerCacheManager.getCache()).setUpstreamDataSourceFactory(httpDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        return cacheDataSourceFactory
    }


    fun playVideo(
        context: Context?,
        uri: Uri,
        playerView: PlayerView,
        mute: Boolean = false,
        repeat: Boolean = false,
        needResize: Boolean = false,
        startPosition: Long? = null,
        listener: PlaybackListener? = null
    ) {
        DebugLog.e("ExoPlayerManager", "准备播放：$uri")
        DebugLog.e("ExoPlayerManager", "PlayerView attached: ${playerView.isAttachedToWindow}")
        // A null context returns before any state changes, so the previous listener, view and
        // resize flag stay in effect.
        context ?: return

        // Both checks run before wfPlayerView and currentUri are overwritten below.
        val isSameUri = (currentUri == uri)
        val sameView = (wfPlayerView?.get() == playerView)

        wfContext = WeakReference<Context?>(context)
        // Replaced on every call, including the resume path, so passing null silences callbacks.
        playbackListener = listener
        resizeEnabled = needResize

        if (exoPlayer == null) {

            // Use CacheDataSource
            val mediaSourceFactory =
                DefaultMediaSourceFactory(buildCacheDataSourceFactory(context))
            exoPlayer = ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .build()

            exoPlayer?.addAnalyticsListener(EventLogger())

            val player = exoPlayer ?: return
            playerListener = object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    DebugLog.e("ExoPlayerManager", "播放状态变化：$playbackState")
                    when (playbackState) {
                        // ready
                        3 -> {
                            if (resizeEnabled) adjustPlayerViewOrientation(player.videoSize)
                            playbackListener?.onReady()
                        }

                        // ended
                        4 -> playbackListener?.onCompleted()
                    }
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    if (resizeEnabled) adjustPlayerViewOrientation(videoSize)
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) playbackListener?.onPlaying() else playbackListener?.onPaused()
                }
            }

            player.addListener(playerListener!!)
        }

        // force attach
        wfPlayerView?.get()?.setPlayer(null)
        // The old view is detached first so the player is never bound to two views at once.
        playerView.setPlayer(exoPlayer)
        wfPlayerView = WeakReference<PlayerView?>(playerView)

        // The same URI in a different view counts as a change and reloads from startPosition, or
        // from the start if none is given.
        if (!isSameUri || !sameView) {
            // Reset player state
            exoPlayer?.apply {
                setMediaItem(MediaItem.fromUri(uri))
                if (startPosition != null) {
                    // Seeking before prepare sets where the new item starts.
                    seekTo(startPosition)
                }
                prepare()

                // Ensure playback starts
                play()

                // Mute and repeat are set only on this reload path; the resume branch keeps the
                // earlier settings.
                volume = if (mute) 0f else 1f
                // 1 repeats the current item, 0 turns repeating off
                setRepeatMode(if (repeat) 1 else 0)
            }

            currentUri = uri
            // Clearing every pending post before posting keeps exactly one polling loop running.
            progressHandler.removeCallbacksAndMessages(null)
            progressHandler.post(progressRunnable)
        } else {
            // startPosition, mute and repeat are ignored here; playback continues from the current
            // position.
            exoPlayer?.play()
            progressHandler.removeCallbacksAndMessages(null)
            progressHandler.post(progressRunnable)
        }

        // Zoom fills the view and crops any overflow.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
    }

    fun pause() {
        exoPlayer?.pause()
        // Only the polling stops; the listener still receives onPaused from the player.
        progressHandler.removeCallbacks(progressRunnable)
    }

    fun resume() {
        exoPlayer?.let {
            // 4: playback has ended
            if (it.playbackState == 4) {
                // Without seeking back, play() on an ended player would not restart playback.
                it.seekTo(0)
                it.play()
            } else {
                it.play()
            }
            progressHandler.removeCallbacks(progressRunnable)
            progressHandler.post(progressRunnable)
        }
    }

    /**
     * The listener is removed before release so teardown fires no callbacks. The view is detached
     * so it does not hold a released player.
     */
    fun release() {
        progressHandler.removeCallbacksAndMessages(null)
        playerListener?.let {
            exoPlayer?.removeListener(it)
        }
        playerListener = null
        exoPlayer?.release()
        exoPlayer = null
        playbackListener = null
        wfPlayerView?.get()?.setPlayer(null)
        currentUri = null
        wfPlayerView?.clear()
        wfContext?.clear()
    }
}
