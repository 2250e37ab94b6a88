/*
 * Loads an animated WebP through Glide into this image view, with CenterCrop applied to both
 * static and animated drawables. When the resource is a WebpDrawable, the stored loop count is
 * applied and its start and end are forwarded to curCallBack. When the animation ends, or when
 * wiring it up throws, finished is reported and the view is cleared. A load failure reports
 * finished only.
 */
package com.bribemex.kisslive.room.ui.base

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.util.clear
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class WEBPAnimationView @JvmOverloads constructor(
    context: FragmentActivity,
    attrs: AttributeSet? = null
) :
    AppCompatImageView(context, attrs), BaseAnimationView {

    private var curCallBack: BaseAnimationView.AnimCallBack? = null
    val hostContext = context
    /**
     * Defaults to one pass. It is read in onResourceReady, so a change affects only resources that
     * become ready afterwards.
     */
    private var loopCount = 1
    override val animView: View
        get() = this


    override fun changeScaleType(scaleType: ImageView.ScaleType) {
        // Scale types other than these three fall back to CENTER_CROP, so CENTER_INSIDE, for
        // example, is shown as CENTER_CROP.
        when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> {
                setScaleType(ImageView.ScaleType.CENTER_CROP)
            }
            ImageView.ScaleType.FIT_XY -> {
                setScaleType(ImageView.ScaleType.FIT_XY)
            }
            ImageView.ScaleType.FIT_CENTER -> {
                setScaleType(ImageView.ScaleType.FIT_CENTER)
            }
            else -> {
                setScaleType(ImageView.ScaleType.CENTER_CROP)
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The callback is dropped before release, so nothing is reported to the old listener once
        // detached.
        curCallBack = null
        release()
    }

    override fun playAnimFile(filePath: String, fromUserHead: String?, toUserHead: String?, firstName: String?, secondName: String?, attachment: Any?, isLookPiece: Boolean) {
        // The same CenterCrop is used for plain drawables and, through WebpDrawableTransformation,
        // for animated frames, so both are cropped alike. The timeout is 60000 ms.
        var options = CenterCrop()
        Glide.with(this)
            .load(filePath)
            .timeout(60000)
            .optionalTransform(options)
            .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(options))
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    try {
                        // If the resource is not a WebpDrawable, no listener is attached and neither
                        // started nor finished is reported.
                        val animationDrawable = resource as? WebpDrawable
                        animationDrawable?.setLoopCount(loopCount)
                        animationDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            // Unregisters itself before reporting, so this listener cannot fire
                            // again for the same drawable. It then reports finished and clears the
                            // view.
                            override fun onAnimationEnd(drawable: Drawable) {
                                super.onAnimationEnd(drawable)
                                animationDrawable.unregisterAnimationCallback(this)
                                curCallBack?.onAnimFinished()
                                this@WEBPAnimationView.clear()
                            }

                            override fun onAnimationStart(drawable: Drawable) {
                                super.onAnimationStart(drawable)
                                curCallBack?.onAnimStarted()
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        curCallBack?.onAnimFinished()
                        this@WEBPAnimationView.clear()
                    }
                    // Returning false lets Glide go on and put the drawable into this view.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    // Returning false keeps Glide's normal failure handling for the target.
                    curCallBack?.onAnimFinished()
                    return false
                }

            })
            .into(this)
    }

    override fun release() {
        // Errors thrown by clear are logged and not rethrown.
        try {
            this@WEBPAnimationView.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setCallBack(mAnimatorCallBack: BaseAnimationView.AnimCallBack) {
        curCallBack = mAnimatorCallBack
    }

    override fun changeLoops(loops: Int) {
        loopCount = loops
    }

    override fun playGurBanAnimFile(filePath: String, chatGurBanAnimationAttachment: ChatGurBanAnimationAttachment, isLookPiece: Boolean) {

    }

    override fun playUserInMountAnim(animationName: String, animationType: String, inRoomColor: String, nickNameColor: String, nickName: String, vip: Int, headImg: Bitmap?, headImgUrl: String?, cpHeadMap: Map<String, String>, cpHeadBitmap: Bitmap?, vipAttachment: Any?) {

    }
}
