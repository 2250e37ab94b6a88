/*
 * Plays a downloaded emoji GIF in a GifImageView a limited number of times, then swaps it for a
 * still image. Glide passes the cached file to onResourceReady, which wraps it in a GifDrawable
 * capped at two loops. An animation listener waits for loop number 1 and, if the adapter's context
 * is still alive, clears the view and loads a suffixed variant of resultUrl through Loader.
 */
package com.bribemex.kisslive.room.ui.adapter

import android.graphics.drawable.Drawable
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import java.io.File
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class EmojiGifTarget(
    private val imageView: GifImageView,
    private val adapter: RoomMessageAdapter,
    private val resultUrl: String
) : CustomTarget<File>() {
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        try {
            val gifDrawable = GifDrawable(resource)
            val listener = AnimationListener { loopNumber ->
                if (loopNumber == 1) {
                    if (!AppUtil.checkActivityDestroy(adapter.mContext)) {
                        imageView.setImageDrawable(null)
                        // 使用静态图
                        Loader.load(StringUtil.getImageUrl(resultUrl, "_50x50_0_100"), imageView)
                    }
                }
            }
            // The view's tag also keeps a reference to the listener for as long as the view holds
            // that tag.
            imageView.setTag(listener)
            gifDrawable.addAnimationListener(listener)
            gifDrawable.setLoopCount(2)
            imageView.setImageDrawable(gifDrawable)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }
}
