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
import e4.l_2
import m4.h_2
import n4.j_2
import u3.m_2
import u3.p_2
import v3.a_2
import x3.q_2

class WEBPAnimationView @JvmOverloads constructor(
    context: FragmentActivity,
    attrs: AttributeSet? = null
) :
    AppCompatImageView(context, attrs), BaseAnimationView {

    private var curCallBack: BaseAnimationView.AnimCallBack? = null
    val hostContext = context
    /**
     * Plays once by default. The value is read when the resource becomes ready, so changeLoops
     * must come before that.
     */
    private var loopCount = 1
    override fun getAnimView(): View {
        return this
    }


    /**
     * Only CENTER_CROP, FIT_XY and FIT_CENTER are honoured. Every other type falls back to
     * CENTER_CROP.
     */
    override fun changeScaleType(scaleType: ImageView.ScaleType) {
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
        // The listener is dropped so nothing reaches the owner after detach.
        curCallBack = null
        release()
    }

    override fun playAnimFile(filePath: String, fromUserHead: String?, toUserHead: String?, firstName: String?, secondName: String?, attachment: Any?, isLookPiece: Boolean) {
        var options = l_2()
        h5.a_2.c(this)
            .o(filePath)
            .x1(60000)
            .n1(options)
            .m1(m_2::class.java, p_2(options))
            .p0(object : h_2<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: j_2<Drawable>?, dataSource: a_2, isFirstResource: Boolean): Boolean {
                    try {
                        // If the resource is not an m_2, no listener is attached and neither
                        // started nor finished is reported.
                        val animationDrawable = resource as? m_2
                        animationDrawable?.p(loopCount)
                        animationDrawable?.m(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable) {
                                super.onAnimationEnd(drawable)
                                // The listener removes itself so it is not invoked again if the
                                // drawable is reused.
                                animationDrawable.s(this)
                                curCallBack?.onAnimFinished()
                                // Clearing leaves the view empty once playback ends.
                                this@WEBPAnimationView.clear()
                            }

                            override fun onAnimationStart(drawable: Drawable) {
                                super.onAnimationStart(drawable)
                                curCallBack?.onAnimStarted()
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // On a setup failure the owner is still told the animation finished, so it
                        // is not left waiting.
                        curCallBack?.onAnimFinished()
                        this@WEBPAnimationView.clear()
                    }
                    return false
                }

                override fun onLoadFailed(e: q_2?, model: Any?, target: j_2<Drawable>, isFirstResource: Boolean): Boolean {
                    return false
                }

            })
            .E0(this)
    }

    override fun release() {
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
