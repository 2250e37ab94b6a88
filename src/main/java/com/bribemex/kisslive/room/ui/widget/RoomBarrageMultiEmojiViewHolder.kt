/*
 * Binds a barrage item that shows a row of emoji images, one per entry of resultUrls. onBind
 * reuses the ImageViews already in gifViewLayout, creates new ones when the row is too short and
 * hides extra children. fillImageView either loads the static result image at once, or plays the
 * animation at gifUrl before swapping in the result image. gifTargets links each ImageView to its
 * pending Glide file target, so a rebind can cancel the old download before starting a new one.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.room.model.BarrageData
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bumptech.glide.Glide
import java.io.File
import pl.droidsonroids.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 *    弹幕表情组合
 */
class RoomBarrageMultiEmojiViewHolder(view: View, c: Context) : BaseRoomBarrageViewHolder(view, c) {

    /**
     * Keyed by ImageView, so each view has at most one tracked animation target; an entry is
     * dropped only when that view is filled again.
     */
    private val gifTargets = HashMap<ImageView, CustomTarget<File>>()


    private fun createEmojiImageView(type: String?, result: String, showAnim: Boolean): ImageView {

        val imageView = ImageView(context)

        try {
            // Fixed 27 x 27 dp, converted to pixels for the current screen density.
            imageView.layoutParams = LinearLayout.LayoutParams(ViewUtil.convertDIP2PX(context, 27), ViewUtil.convertDIP2PX(context, 27))
            fillImageView(imageView, type, result, showAnim)
        } catch (e: Exception) {
        }

        return imageView
    }


    private fun fillImageView(imageView: ImageView, type: String?, result: String, showAnim: Boolean) {
        visible(imageView)
        imageView.setImageDrawable(null)
        // Both the direct load and any pending animation target are cleared, so a late result from
        // the previous binding can't overwrite this one.
        Glide.with(context).clear(imageView)
        gifTargets.remove(imageView)?.let { Glide.with(context).clear(it) }
        // With no animation URL, or with showAnim false, the static result image is loaded
        // straight away.
        if (TextUtils.isEmpty(type) || !showAnim) {
            Loader.load(StringUtil.getImageUrl(result, ""), imageView, ImageLoaderKit.getDefaultImage())
        } else {
            try {
                val simpleTarget = object : CustomTarget<File>() {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {

                        try {
                            val gifDrawable = GifDrawable(resource)
                            // 动图播完一遍后换成静态结果图
                            gifDrawable.addAnimationListener { loopNumber ->
                                if (loopNumber == 1 && imageView.drawable === gifDrawable) {
                                    // Runs when the listener reports loop number 1 and the view
                                    // still shows this drawable, so a view rebound since then is
                                    // left alone; a destroyed activity also skips the load.
                                    if (!AppUtil.checkActivityDestroy(context)) {
                                        imageView.setImageDrawable(null)
                                        Loader.load(StringUtil.getImageUrl(result, ""), imageView)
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

                    override fun onLoadCleared(placeholder: Drawable?) {}
                }
                // Stored before the load starts, so the next fillImageView on this view can clear
                // it.
                gifTargets[imageView] = simpleTarget
                // The animation is fetched as a raw file with a 60000 ms timeout and decoded by
                // GifDrawable, not by Glide.
                Glide.with(context).asFile().load(StringUtil.getImageUrl(type, "")).timeout(60000).into(simpleTarget)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onBind(data: BarrageData) {
        super.onBind(data)

        try {
            val nGifViewLayout = itemView.findViewById<LinearLayout>(R.id.gifViewLayout)
            var size = data.resultUrls?.size ?: 0
            // With no result URLs the method returns early, so the row keeps whatever children it
            // had.
            if (size == 0) {
                return
            }
            var imageView: ImageView?
            var view: View?
            for (i in 0 until size) {
                view = nGifViewLayout?.getChildAt(i)
                // Reuses the child at index i when one exists and appends a new view otherwise, so
                // children stay in resultUrls order.
                if (nGifViewLayout != null && view != null) {
                    imageView = view as ImageView
                    fillImageView(imageView, data.gifUrl, data.resultUrls?.get(i)!!, data.showAnim)
                } else {
                    nGifViewLayout!!.addView(createEmojiImageView(data.gifUrl, data.resultUrls?.get(i)!!, data.showAnim))
                }
            }
            // Children left over from an earlier, longer row are hidden rather than removed, so
            // later binds can reuse them; fillImageView makes them visible again. For example, 5
            // children and 3 URLs hide indices 3 and 4.
            if (nGifViewLayout!!.childCount > size) {
                val childCount = nGifViewLayout.childCount
                while (size < childCount) {
                    gone(nGifViewLayout.getChildAt(size))
                    size++
                }
            }
        } catch (e: Exception) {
        }

    }
}
