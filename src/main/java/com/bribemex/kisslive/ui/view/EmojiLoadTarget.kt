/*
 * Glide target that puts the loaded emoji drawable into the image view and schedules its removal.
 * After playerView.emojiResultTime milliseconds, the scheduled job clears the image and hides the
 * view. The job is stored in playerView.emojiCancelJob, replacing whatever job the field held
 * before.
 */
package com.bribemex.kisslive.ui.view

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class EmojiLoadTarget(
    private val emojiIv: ImageView?,
    private val playerView: LudoPlayerView
) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        try {
            emojiIv?.setImageDrawable(resource)
            // For example, with emojiResultTime 3000 the emoji stays visible for about three
            // seconds after it arrives.
            playerView.emojiCancelJob = CoroutinesUtil.launchIO {
                delay(playerView.emojiResultTime)
                // The view changes must happen on the main thread, so the code switches to it only
                // after the delay.
                withContext(Dispatchers.Main) {
                    emojiIv?.setImageDrawable(null)
                    emojiIv?.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing is done when Glide clears the load, so a drawable already set stays until the
     * scheduled job removes it.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
