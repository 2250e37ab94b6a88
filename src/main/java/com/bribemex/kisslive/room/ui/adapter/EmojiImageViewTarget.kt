package com.bribemex.kisslive.room.ui.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import java.io.File
import n4.c_2
import o4.d_2
import pl.droidsonroids.gif.GifDrawable

class EmojiImageViewTarget(
    private val imageView: ImageView,
    private val adapter: RoomMessageAdapter,
    private val resultUrl: String
) : c_2<File>() {

    override fun onResourceReady(resource: File, transition: d_2<in File>?) {
        try {
            val gifDrawable = GifDrawable(resource)
            // After the first loop, replace the GIF with the static image from resultUrl, unless
            // the activity is already destroyed.
            gifDrawable.a { loopNumber ->
                if (loopNumber == 1) {
                    if (!AppUtil.checkActivityDestroy(adapter.mContext)) {
                        imageView.setImageDrawable(null)
                        Loader.load(StringUtil.getImageUrl(resultUrl, ""), imageView)
                    }
                }
            }
            gifDrawable.n(2)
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
