/*
 * Starts inline video for a post: it hides the cover image, then plays the post's first content
 * URL through the adapter's shared player.
 */
package com.bribemex.kisslive.ui.activity

import android.net.Uri
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.media3.ui.PlayerView
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone

class VideoStartPlay(
    val photoView: ImageView,
    val adapter: DynamicDetailAdapter,
    val entity: DynamicEntity,
    val playerView: PlayerView,
    val videoProgressBar: ProgressBar
) : () -> Unit? {

    /**
     * The return type is Unit? because exoPlayer may be null; then the cover is still hidden but
     * nothing plays.
     */
    override fun invoke() = photoView.gone().run {
        // Playback loops and resumes from entity.videoPosition, which VideoPlaybackListener keeps
        // updated, so replaying continues where it stopped.
        adapter.exoPlayer?.playVideo(
            context = adapter.mContext,
            uri = Uri.parse(StringUtil.getImageUrl(entity.imgContent?.get(0), "")),
            playerView = playerView,
            repeat = true,
            startPosition = entity.videoPosition,
            listener = VideoPlaybackListener(entity, videoProgressBar)
        )
    }
}
