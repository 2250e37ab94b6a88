package com.bribemex.kisslive.util

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import c1.r_2
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import h1.a_2
import java.lang.ref.WeakReference
import k0.a0_2
import k0.o0_2
import k0.t_2
import q0.h_2
import q0.m_2
import r0.c_2

class ExoPlayerManager {
    private var exoPlayer: ExoPlayer? = null
    /**
     * Weak references keep the manager from holding a context or view alive.
     */
    private var wfContext: WeakReference<Context?>? = null
    private var wfPlayerView: WeakReference<PlayerView?>? = null
    private var currentUri: Uri? = null

    private var playerListener: a0_2.d_2? = null
    private var playbackListener: PlaybackListener? = null

    private val progressHandler = Handler(Looper.getMainLooper())
    private val progressRunnable = object : Runnable {
        override fun run() {
            exoPlayer?.let { player ->
                if (player.isPlaying) {
                    playbackListener?.onProgress(player.currentPosition, player.duration)
                }
                // Reposts itself while a player exists, so the loop ends once release nulls
                // exoPlayer; progress is only reported while playing.
                progressHandler.postDelayed(this, 500)
            }
        }
    }

    interface PlaybackListener {
        fun onProgress(position: Long, duration: Long) {}
        fun onPaused() {}
        fun onPlaying() {}
        fun onCompleted() {}
        fun onReady() {}
    }

    private fun adjustPlayerViewOrientation(videoSize: o0_2) {
        val playerView = wfPlayerView?.get() ?: return
        // For example, a = 1920 and b = 1080 give about 1.78, so a 1080 px wide screen gets a
        // height of 607 px.
        val videoRatio = videoSize.a.toFloat() / videoSize.b

        val screenWidth = ScreenUtil.screenWidth

        val layoutParams = playerView.layoutParams
        layoutParams.width = screenWidth
        layoutParams.height = (screenWidth / videoRatio).toInt()     // 按比例算出高度
        playerView.layoutParams = layoutParams

        playerView.rotation = 0f
        playerView.requestLayout()
    }


    private fun buildCacheDataSourceFactory(context: Context): h_2.a_2 {
        val httpDataSourceFactory = m_2.a_2(context)
        // flag 2: ignore the cache on error
        val cacheDataSourceFactory: h_2.a_2 =
            c_2.c_3().d(ExoPlayerCacheManager.getCache()).f(httpDataSourceFactory)
                .e(2)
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
        // A null context only logs and returns, leaving all state unchanged.
        context ?: return

        // Both checks must run before wfPlayerView is replaced below, or sameView would always be
        // true.
        val isSameUri = (currentUri == uri)
        val sameView = (wfPlayerView?.get() == playerView)

        wfContext = WeakReference<Context?>(context)
        playbackListener = listener

        if (exoPlayer == null) {

            // Use CacheDataSource
            val mediaSourceFactory =
                r_2(buildCacheDataSourceFactory(context))
            exoPlayer = ExoPlayer.b_2(context)
                .l(mediaSourceFactory)
                .f()

            exoPlayer?.a(a_2())

            val player = exoPlayer ?: return
            playerListener = object : a0_2.d_2 {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    DebugLog.e("ExoPlayerManager", "播放状态变化：$playbackState")
                    when (playbackState) {
                        // ready
                        3 -> {
                            if (needResize) adjustPlayerViewOrientation(player.K())
                            listener?.onReady()
                        }

                        // ended
                        4 -> listener?.onCompleted()
                    }
                }

                override fun onVideoSizeChanged(videoSize: o0_2) {
                    if (needResize) adjustPlayerViewOrientation(videoSize)
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) listener?.onPlaying() else listener?.onPaused()
                }
            }

            player.r(playerListener!!)
        }

        // force attach
        wfPlayerView?.get()?.setPlayer(null)
        playerView.setPlayer(exoPlayer)
        wfPlayerView = WeakReference<PlayerView?>(playerView)

        // A new uri or a different view reloads the media; otherwise playback continues from its
        // current position, and mute, repeat and startPosition are not reapplied.
        if (!isSameUri || !sameView) {
            // Reset player state
            exoPlayer?.apply {
                o(t_2.b(uri))
                // Seeking before prepare makes loading start at startPosition instead of at zero.
                if (startPosition != null) {
                    seekTo(startPosition)
                }
                prepare()

                // Ensure playback starts
                play()

                e(if (mute) 0f else 1f)
                // 1 repeats the current item, 0 turns repeating off
                setRepeatMode(if (repeat) 1 else 0)
            }

            currentUri = uri
            // Clearing pending posts first keeps a single 500 ms polling loop running.
            progressHandler.removeCallbacksAndMessages(null)
            progressHandler.post(progressRunnable)
        } else {
            exoPlayer?.play()
            progressHandler.removeCallbacksAndMessages(null)
            progressHandler.post(progressRunnable)
        }

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
    }

    fun pause() {
        exoPlayer?.pause()
        progressHandler.removeCallbacks(progressRunnable)
    }

    fun resume() {
        exoPlayer?.let {
            // 4: playback has ended
            if (it.playbackState == 4) {
                it.seekTo(0)
                it.play()
            } else {
                it.play()
            }
            progressHandler.removeCallbacks(progressRunnable)
            progressHandler.post(progressRunnable)
        }
    }

    fun release() {
        progressHandler.removeCallbacksAndMessages(null)
        // The listener is removed before the player is released so no callbacks arrive during
        // teardown.
        playerListener?.let {
            exoPlayer?.g(it)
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
