/*
 * Keeps a post's playback position and progress bar in step with ExoPlayer events, storing the
 * position on the entity so a later play can resume from it.
 */
package com.bribemex.kisslive.ui.activity

import android.widget.ProgressBar
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.util.ExoPlayerManager

class VideoPlaybackListener(
    val entity: DynamicEntity,
    val videoProgressBar: ProgressBar
) : ExoPlayerManager.PlaybackListener {
    override fun onReady() {
        super.onReady()
    }

    override fun onPaused() {
        super.onPaused()
    }

    override fun onPlaying() {
        super.onPlaying()
    }

    override fun onCompleted() {
        super.onCompleted()
        // Resetting to 0 makes the next start begin from the top instead of the end.
        entity.videoPosition = 0
    }

    override fun onProgress(position: Long, duration: Long) {
        entity.videoPosition = position
        // A duration of 0 or less would divide by zero, so the bar shows 0; for example, position
        // 30000 of 120000 gives 25.
        if (duration > 0) {
            videoProgressBar.progress =
                (position * 100 / duration).toInt()
        } else {
            videoProgressBar.progress = 0
        }
    }
}
