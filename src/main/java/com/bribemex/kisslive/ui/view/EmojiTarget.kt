/*
 * Takes a file downloaded by Glide and plays it as a GIF in the optional ImageView. After the
 * player view's emojiAnimationTime, it shows the result from resultUrl on the main thread.
 */
package com.bribemex.kisslive.ui.view

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import pl.droidsonroids.gif.GifDrawable
import java.io.File

class EmojiTarget(private val emojiIv: ImageView?, private val playerView: LudoPlayerView, private val resultUrl:String) : CustomTarget<File>() {
    override fun onLoadCleared(placeholder: Drawable?) {

    }

    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        try {
            val gifDrawable =  GifDrawable(resource)
            // A loop count of 0 makes the GIF repeat without end, so the later result swap is what
            // ends this display.
            gifDrawable.loopCount = 0
            emojiIv?.setImageDrawable(gifDrawable)
            // The job reference is stored in playerView.emojiJob, replacing any earlier one. The
            // timer starts even when emojiIv is null.
            playerView.emojiJob = CoroutinesUtil.launchIO {
                delay(playerView.emojiAnimationTime)
                withContext(Dispatchers.Main) {
                    playerView.showEmojiResult(emojiIv, resultUrl)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

}
