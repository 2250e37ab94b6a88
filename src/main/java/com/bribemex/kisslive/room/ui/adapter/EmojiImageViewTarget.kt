/*
 * Gives a plain ImageView the same two-loop GIF, then still image, behaviour as the GifImageView
 * target. The GifDrawable is set directly and no listener is stored on the view's tag. The still
 * image comes from resultUrl passed through StringUtil.getImageUrl with an empty suffix.
 */
package com.bribemex.kisslive.room.ui.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import java.io.File
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pl.droidsonroids.gif.GifDrawable

class EmojiImageViewTarget(
    private val imageView: ImageView,
    private val adapter: RoomMessageAdapter,
    private val resultUrl: String
) : CustomTarget<File>() {

    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        try {
            val gifDrawable = GifDrawable(resource)
            gifDrawable.addAnimationListener { loopNumber ->
                if (loopNumber == 1) {
                    if (!AppUtil.checkActivityDestroy(adapter.mContext)) {
                        imageView.setImageDrawable(null)
                        Loader.load(StringUtil.getImageUrl(resultUrl, ""), imageView)
                    }
                }
            }
            gifDrawable.setLoopCount(2)
            imageView.setImageDrawable(gifDrawable)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing is reset here, so the drawable stays on the view after Glide releases the request.
     */
    override fun onLoadCleared(placeholder: Drawable?) {

    }
}
