/*
 * Shows a user's avatar as three layers: the head image, a border SVGAImageView and an optional
 * looping head animation chosen by anim. The border shows either a static picture or an SVGA
 * animation. When svgaUrl carries a colour suffix, the nickname is drawn into the animation as a
 * bitmap. updateBorder keeps the pending decode in svgaFeatureTask, so a newer call or detaching
 * from the window can cancel it. Set anim before calling startHeadAnim; the loop then restarts
 * itself while anim stays positive.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView

import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.svga
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import kotlinx.android.synthetic.main.layout_avatar.view.*

/**
 * 该头像外框可显示svga，来自服务器或者本地，如果需要更新显示使用updateAvatar
 * 还可以切换显示用户昵称svga，需要使用updateBorder
 */
class AvatarView: BaseConstraintLayout{

    // Holds the border fade-in from startAnimation so that removeBorder can cancel it partway
    // through.
    private var animation: ObjectAnimator? = null
    // The running head animation: ended before another starts, paused while the view is off the
    // window and resumed when it is back.
    private var headAnim: AnimatorSet? = null
    // Selects the head effect in showAnim by matching Constants.SeatViewAnim values. While it is 0
    // or less, startHeadAnim does nothing, and a running loop stops at the end of its current
    // cycle.
    var anim: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )



    // A resource id of 0 means avatarPlaceholder was not set, so the head keeps the image from the
    // layout. The typed array must be recycled after it is read.
    override fun initView() {
        inflate(context, R.layout.layout_avatar, this)
        val typeArr = context.obtainStyledAttributes(attrs, R.styleable.AvatarView, defStyleAttr, 0)
        val id =
            typeArr.getResourceId(R.styleable.AvatarView_avatarPlaceholder, 0)
        if (id != 0) {
            head.setImageResource(id)
        }
        typeArr.recycle()
    }

    // 更新头像
    fun updateAvatar(url: String?) {
        this.updateAvatar(url, "")
    }

    // 更新头像
    fun updateAvatar(url: String?, imageType: String) {
        if (context == null) {
            return
        }
        // A null or empty url loads the default image straight away. Otherwise
        // OtherTools.isGiftImage decides between Loader.loadGif and Loader.load, and both get the
        // default image as their third argument.
        if (!TextUtils.isEmpty(url)) {
            if (OtherTools.isGiftImage(url)) {
                Loader.loadGif(StringUtil.getImageUrl(url, imageType), head, ImageLoaderKit.getDefaultImage())
            } else {
                Loader.load(StringUtil.getImageUrl(url, imageType), head, ImageLoaderKit.getDefaultImage())
            }
        } else {
            Loader.load(ImageLoaderKit.getDefaultImage(), head)
        }
    }

    fun updateAvatar(resId: Int?) {
        if (resId != null) {
            Loader.load(resId, head, ImageLoaderKit.getDefaultImage())
        } else {
            Loader.load(ImageLoaderKit.getDefaultImage(), head)
        }
    }

    fun updateAvatar(drawable: Drawable?) {
        if (drawable != null) {
            Loader.load(drawable, head, ImageLoaderKit.getDefaultImage())
        } else {
            Loader.load(ImageLoaderKit.getDefaultImage(), head)
        }
    }

    // 更新边框
    fun updateBorder(svgaUrl: String?, picUrl: String?) {
        // Updates the border with no nickname text and no fade-in.
        updateBorder(svgaUrl, picUrl, nickName = "", animate = false)
    }

    // Starts as SVGAFeatureTaskNilObject, so updateBorder and onDetachedFromWindow can call
    // cancel() before any decode has begun, without a null check.
    private var svgaFeatureTask: ISVGAFeatureTask = SVGAFeatureTaskNilObject()
    fun updateBorder(
        svgaUrl: String?,
        picUrl: String?,
        nickName: String?,
        animate: Boolean
    ) {
        // Color.parseColor throws on a six-character segment that is not hex, such as "GGGGGG".
        // The catch below prints the stack trace, and the border keeps what it had.
        try {
            if (!svgaUrl.isNullOrEmpty()) {
                if (svgaUrl.endsWith("")) {
                    if (svgaUrl.contains("_")) {
                        val urlList = svgaUrl.replace("", "").split("_")
                        // If the split gives any count other than two segments, this branch
                        // changes nothing and the border stays as it was.
                        if (urlList.size == 2) {
                            // 第二段为6位十六进制的昵称颜色
                            val nickColorHex = urlList[1]
                            // For "frame_FFCC00" the segments are "frame" and "FFCC00", so the
                            // nickname is drawn in #FFCC00. For "frame_FFF" the segment has 3
                            // characters, so the else branch plays the whole string.
                            if (nickColorHex.isNotEmpty() && nickColorHex.length == 6) {
                                // The nickname view is never attached to a window. It is sized in
                                // raw pixels (96 by 22, 16px text) on one ellipsized line, and is
                                // only turned into a bitmap inside onComplete.
                                val nickNameView = TextView(context)
                                nickNameView.paint.isFakeBoldText = true
                                nickNameView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                nickNameView.text = Html.fromHtml(parseNick(nickName ?: ""))
                                nickNameView.textDirection = View.TEXT_DIRECTION_LTR
                                nickNameView.setTextColor(Color.parseColor("#${nickColorHex}"))
                                nickNameView.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    16.0f
                                )
                                nickNameView.width = 96
                                nickNameView.height = 22
                                nickNameView.gravity = Gravity.CENTER
                                nickNameView.setLines(1)
                                nickNameView.ellipsize = TextUtils.TruncateAt.END
                                nickNameView.textDirection = View.TEXT_DIRECTION_LTR

                                DebugLog.e("","AvatarView : begin --> url = ${StringUtil.getImageUrl(picUrl, "")}")
                                // The previous decode is cancelled before it is replaced, so only
                                // the latest request is tracked and can be cancelled on detach.
                                svgaFeatureTask.cancel()
                                // The animation is decoded from picUrl; svgaUrl only supplies the
                                // nickname colour here.
                                svgaFeatureTask = SimpleSVGAManage.decodeFromURL(
                                    picUrl?:"",
                                    object: SVGAParser.ParseCompletion {
                                        // A failed decode leaves the border as it was.
                                        override fun onError() {

                                        }

                                        override fun onComplete(videoItem: SVGAVideoEntity) {
                                            DebugLog.e("","AvatarView : onComplete --> url = ${StringUtil.getImageUrl(picUrl, "")}")
                                            // The bitmap replaces the animation's image layer
                                            // keyed "nick1". If the conversion returns null, the
                                            // animation plays without the nickname.
                                            val nickNameDynamicEntity = SVGADynamicEntity()
                                            val convertedBitmap = SVGADispatcher.getInstance()
                                                .convertViewToBitmap2(
                                                    nickNameView
                                                )
                                            if (convertedBitmap != null) {
                                                nickNameDynamicEntity.setDynamicImage(
                                                    convertedBitmap,
                                                    "nick1"
                                                )
                                            }
                                            border?.setImageDrawable(
                                                SVGADrawable(
                                                    videoItem,
                                                    nickNameDynamicEntity
                                                )
                                            )
                                            border?.startAnimation()
                                        }
                                    }
                                )

                                // The fade starts as soon as the decode is requested, not when
                                // onComplete sets the drawable.
                                if (animate) {
                                    startAnimation(border)
                                }
                            } else {
                                // 异常情况，直接播放原url
                                svga(border, svgaUrl)
                                if (animate) {
                                    startAnimation(border)
                                }
                            }
                        }
                    }else {
                        // 异常情况，直接播放原url
                        svga(border, svgaUrl)
                        if (animate) {
                            startAnimation(border)
                        }
                    }
                } else {
                    Loader.load(StringUtil.getImageUrl(picUrl, ""), border)
                    if (animate) {
                        startAnimation(border)
                    }
                }
            } else { // svgaUrl is null
                // Without svgaUrl, a static picUrl image fills the border. With neither URL, the
                // border is cleared.
                if (!picUrl.isNullOrEmpty()) {
                    Loader.load(StringUtil.getImageUrl(picUrl, ""), border)
                    if (animate) {
                        startAnimation(border)
                    }
                } else { // picUrl is null
                    removeBorder()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun updateBorder(
        svgaUrl: String?,
        picUrl: String?,
        nickName: String?
    ) {
        updateBorder(svgaUrl, picUrl, nickName, false)
    }

    fun startHeadAnim() {
        if (anim > 0) {
            showAnim()
        }
    }

    private fun showAnim() {

        // If anim matches none of the values below, these 0-to-0 rotations play, so the loop runs
        // but the head does not move.
        var animationLeft =
            ObjectAnimator.ofFloat(head, "rotation", 0f, 0f)
        var animationRight =
            ObjectAnimator.ofFloat(head, "rotation", 0f, 0f)
        var playSequentially = true
        // For Right45 the head turns 0 to 45 degrees in 200 ms and back in 200 ms, so one cycle
        // lasts 400 ms before onAnimationEnd restarts it.
        if (anim == Constants.SeatViewAnim.Right45.value) {
            animationLeft = ObjectAnimator.ofFloat(head, "rotation", 0f, 45f)
            animationLeft.duration = 200
            animationLeft.interpolator = LinearInterpolator()

            animationRight = ObjectAnimator.ofFloat(head, "rotation", 45f, 0f)
            animationRight.duration = 200
            animationRight.interpolator = LinearInterpolator()
        } else if (anim == Constants.SeatViewAnim.Left45.value) {
            animationLeft = ObjectAnimator.ofFloat(head, "rotation", 0f, -45f)
            animationLeft.duration = 200
            animationLeft.interpolator = LinearInterpolator()

            animationRight = ObjectAnimator.ofFloat(head, "rotation", -45f, 0f)
            animationRight.duration = 200
            animationRight.interpolator = LinearInterpolator()
        } else if (anim == Constants.SeatViewAnim.ScaleX.value) {
            animationLeft = ObjectAnimator.ofFloat(head, "scaleX", 1f, 0.5f)
            animationLeft.duration = 200
            animationLeft.interpolator = LinearInterpolator()

            animationRight = ObjectAnimator.ofFloat(head, "scaleX", 0.5f, 1f)
            animationRight.duration = 200
            animationRight.interpolator = LinearInterpolator()
        } else if (anim == Constants.SeatViewAnim.ScaleY.value) {
            animationLeft = ObjectAnimator.ofFloat(head, "scaleY", 1f, 0.5f)
            animationLeft.duration = 200
            animationLeft.interpolator = LinearInterpolator()

            animationRight = ObjectAnimator.ofFloat(head, "scaleY", 0.5f, 1f)
            animationRight.duration = 200
            animationRight.interpolator = LinearInterpolator()
        } else if (anim == Constants.SeatViewAnim.Scale.value) {
            // Scale shrinks scaleX and scaleY to 0.8 together in 200 ms and never animates back.
            // Each restart jumps to 1 because both animators start from an explicit 1f.
            animationLeft = ObjectAnimator.ofFloat(head, "scaleX", 1f, 0.8f)
            animationLeft.duration = 200
            animationLeft.interpolator = LinearInterpolator()

            animationRight = ObjectAnimator.ofFloat(head, "scaleY", 1f, 0.8f)
            animationRight.duration = 200
            animationRight.interpolator = LinearInterpolator()

            playSequentially = false
        } else if (anim == Constants.SeatViewAnim.Alpha.value) {
            animationLeft = ObjectAnimator.ofFloat(head, "alpha", 1f, 0.5f)
            animationLeft.duration = 200
            animationLeft.interpolator = LinearInterpolator()

            animationRight = ObjectAnimator.ofFloat(head, "alpha", 0.5f, 1f)
            animationRight.duration = 200
            animationRight.interpolator = LinearInterpolator()
        }
        // The old set's listeners are removed before end(), because end() fires onAnimationEnd.
        // Otherwise the old listener would restart it and two sets would drive the head.
        headAnim?.removeAllListeners()
        headAnim?.end()
        val set = AnimatorSet()
        headAnim = set
        if (playSequentially) {
            set.playSequentially(animationLeft, animationRight)
        } else {
            set.playTogether(animationLeft, animationRight)
        }
        // Each finished cycle restarts the same set while anim is positive, which makes the loop
        // endless until anim drops to 0 or below.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (anim > 0) {
                    set.start()
                } else {
                    // The listeners are removed before cancel() and end(), so those calls do not
                    // re-enter this callback.
                    head?.clearAnimation()
                    set.removeAllListeners()
                    set.cancel()
                    set.end()
                }
            }
        })
        set.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        headAnim?.resume()
    }

    override fun onDetachedFromWindow() {
        // 取消svga解析
        svgaFeatureTask.cancel()
        headAnim?.pause()
        super.onDetachedFromWindow();
    }

    fun removeBorder() {
        cancelAnimation()
        // stopAnimation(true) clears the current frame, and the null video item drops the loaded
        // animation so nothing stays drawn.
        border?.stopAnimation(true)
        border?.setVideoItem(null, null)
    }

    private fun startAnimation(view: SVGAImageView) {
        // Fades the border from fully transparent to opaque over one second. Each call replaces
        // the animator stored in animation.
        animation = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
        animation?.duration = 1000
        animation?.interpolator = AccelerateDecelerateInterpolator()
        animation?.start()
    }

    private fun cancelAnimation() {
        animation?.cancel()
        animation = null
    }


    fun hideShadow() {
        shadowIv?.visibility = View.GONE
    }

    fun showShadow() {
        shadowIv?.visibility = View.VISIBLE
    }

    // GONE rather than INVISIBLE, so a hidden tip takes no layout space.
    fun setTipVisibility(visible: Boolean) {
        tip?.visibility = if (visible) View.VISIBLE else View.GONE
    }


    fun getBorderView(): SVGAImageView {
        return border
    }

    val headView: ShapeableImageView
        get() = head

    fun getAvatarRootView(): View? {
        return avatarRootView
    }

}
