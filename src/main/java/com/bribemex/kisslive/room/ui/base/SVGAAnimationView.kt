/*
 * Plays SVGA animations decoded from local files and fills named image layers with avatars or a
 * rendered nickname view. Each play call cancels the pending decode and installs a new
 * SVGACallback. That callback reports frame 0 as started and playback end as finished to
 * curCallBack. The call then decodes asynchronously and starts playback in onComplete.
 * svgaFeatureTask holds the pending decode so that the next play call or a detach can cancel it.
 * Detach also drops the callback and releases the drawable.
 */
package com.bribemex.kisslive.room.ui.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.ui.view.MountSpecialUserView
import com.bribemex.kisslive.ui.view.MountUserView
import com.bribemex.kisslive.util.StringUtil
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.Glide

class SVGAAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    SVGAImageView(context, attrs), BaseAnimationView {

    /**
     * Set by setCallBack and nulled on detach, so events arriving after detach go nowhere.
     */
    private var curCallBack: BaseAnimationView.AnimCallBack? = null
    /**
     * Starts as a no-op object so cancel() can be called before any decode has begun.
     */
    private var svgaFeatureTask: ISVGAFeatureTask = SVGAFeatureTaskNilObject()
    override fun changeScaleType(scaleType: ImageView.ScaleType) {
        setScaleType(scaleType)
    }

    override fun playAnimFile(filePath: String, fromUserHead: String?, toUserHead: String?, fromName: String?, toName: String?, attachment: Any?, isLookPiece: Boolean) {
        // Cancels the earlier decode before starting this one, so its onComplete does not also set
        // a drawable and start playback.
        svgaFeatureTask.cancel()
        callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                curCallBack?.onAnimFinished()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
                // Start is taken from the first frame's step, not from a separate start event.
                if (frame == 0) {
                    curCallBack?.onAnimStarted()
                }
            }
        }

        // On a decode error, finished is still reported, so callers waiting on the callback are
        // not left hanging.
        svgaFeatureTask = SimpleSVGAManage.decodeFromLocalCustomCache(
            filePath, object : SVGAParser.ParseCompletion {
                override fun onError() {
                    curCallBack?.onAnimFinished()
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {

                    val dynamicItem = SVGADynamicEntity()

                    // fromUserHead fills layer "avatar" and toUserHead fills "avatar2". A null
                    // head leaves that layer as the file defines it.
                    if (fromUserHead != null) {
                        dynamicItem.setDynamicImage(
                            StringUtil.getImageUrl(
                                fromUserHead,
                                "_200x200_100_100",
                                false
                            ), "avatar"
                        )
                    }

                    if (toUserHead != null) {
                        dynamicItem.setDynamicImage(
                            StringUtil.getImageUrl(
                                toUserHead,
                                "_200x200_100_100",
                                false
                            ), "avatar2"
                        )
                    }

                    val drawable = SVGADrawable(videoItem, dynamicItem)

                    setImageDrawable(drawable)
                    startAnimation()
                }

            })
    }

    override fun playUserInMountAnim(animationName: String, animationType: String, inRoomColor: String, nickNameColor: String, nickName: String, vip: Int, headImg: Bitmap?, headImgUrl: String?, cpHeadMap: Map<String, String>, cpHeadBitmap: Bitmap?, vipAttachment: Any?) {
        svgaFeatureTask.cancel()
        callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                curCallBack?.onAnimFinished()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
                if (frame == 0) {
                    curCallBack?.onAnimStarted()
                }
            }
        }
        // Resolves the animation's local file by name before decoding it.
        val animFile = AnimationDownloader.getAnimFileByName(animationName)
        svgaFeatureTask = SimpleSVGAManage.decodeFromLocalCustomCache(animFile, object : SVGAParser.ParseCompletion {
            override fun onError() {
                curCallBack?.onAnimFinished()
            }

            override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                val dynamicEntity = SVGADynamicEntity()
                // Draws the user info view onto the "profile" layer
                dynamicEntity.setDynamicDrawer({ canvas, _ ->
                    val paint = Paint()
                    // Colors arrive as decimal int strings, for example "16777215" becomes
                    // "#ffffff" and "-1" becomes "#ffffffff". A blank value uses the default
                    // color.
                    val nickNameColor = if (nickNameColor.isBlank()) "#FFCE04" else "#" + Integer.toHexString(nickNameColor.toInt())
                    val inRoomColor = if (inRoomColor.isBlank()) "#DADEE3" else "#" + Integer.toHexString(inRoomColor.toInt())
                    // animationType "1" builds MountUserView without the avatar. Any other value
                    // builds MountSpecialUserView and passes it headImg.
                    val view = when (animationType) {
                        "1" -> {
                            MountUserView(context).setData(inRoomColor, nickNameColor, nickName, vip)
                        }

                        else -> {
                            MountSpecialUserView(context).setData(inRoomColor, nickNameColor, nickName, vip, headImg)
                        }
                    }
                    // Each time the drawer runs, it builds the view, renders it off-screen and
                    // draws the result at the layer's top-left. A null bitmap draws nothing.
                    val bitmap = convertViewToBitmap(view)
                    bitmap?.let {
                        canvas.drawBitmap(bitmap, 0f, 0f, paint)
                    }
                    false
                }, "profile")

                // Avatar: prefer the given bitmap, otherwise fall back to the thumbnail url
                if (headImg != null && !headImg.isRecycled) {
                    dynamicEntity.setDynamicImage(headImg, "avatar")
                } else {
                    headImgUrl?.let {
                        dynamicEntity.setDynamicImage(StringUtil.getImageUrl(headImgUrl, "_100x100_50_100", false), "avatar")
                    }
                }

                addCpHeader(cpHeadMap, cpHeadBitmap, dynamicEntity)

                val svgaDrawable = SVGADrawable(svgaVideoEntity, dynamicEntity)
                setImageDrawable(svgaDrawable)
                startAnimation()
            }

        })
    }

    /**
     * Each key of cpHeadMap names a layer, and its value is that layer's image URL. A usable
     * cpHeadBitmap is set on every key. Otherwise each key gets its own URL thumbnail: with
     * {"a":"u1","b":"u2"} and a null bitmap, "a" loads "u1" and "b" loads "u2".
     */
    private fun addCpHeader(cpHeadMap: Map<String, String>, cpHeadBitmap: Bitmap?, dynamicEntity: SVGADynamicEntity) {
        cpHeadMap.keys.forEach {
            if (cpHeadMap.containsKey(it)) {
                cpHeadMap[it]?.apply {
                    if (cpHeadBitmap == null || cpHeadBitmap.isRecycled) {
                        dynamicEntity.setDynamicImage(StringUtil.getImageUrl(this, "_200x200_100_100", false), it)
                    } else {
                        dynamicEntity.setDynamicImage(cpHeadBitmap, it)
                    }
                }
            }
        }
    }

    /**
     * Measures with UNSPECIFIED so the view takes its own preferred size, then lays it out at that
     * size from the origin. It returns the view's drawing cache, which the view owns. A null view
     * gives null.
     */
    private fun convertViewToBitmap(view: View?): Bitmap? {
        // Dropping the old cache forces the cache to be rebuilt from the fresh layout.
        view?.destroyDrawingCache()
        view?.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        view?.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view?.isDrawingCacheEnabled = true
        return view?.getDrawingCache(false)
    }

    override fun changeLoops(loops: Int) {
        // Sets the SVGAImageView loop count used by the next startAnimation.
        super.loops = loops
    }

    override fun onDetachedFromWindow() {
        // The decode is cancelled first so a late onComplete cannot start playback on a detached
        // view.
        svgaFeatureTask.cancel()
        super.onDetachedFromWindow()
        curCallBack = null
        release()
    }

    override fun release() {
        try {
            // Every step sits inside one try, so any exception is only logged. The inner try lets
            // a failing Glide clear pass silently while the drawables are still cleared.
            setTag(R.id.tag_svga_downloader, null)
            // Passes the player's own clearsAfterDetached setting as the clear flag.
            stopAnimation(clearsAfterDetached)
            setVideoItem(null, null)
            try {
                Glide.with(context).clear(this)
            } catch (e: Exception) {
            }
            setImageDrawable(null)
            setImageBitmap(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setCallBack(mAnimatorCallBack: BaseAnimationView.AnimCallBack) {
        curCallBack = mAnimatorCallBack
    }

    override val animView: View
        get() = this

    override fun playGurBanAnimFile(
        filePath: String,
        chatGurBanAnimationAttachment: ChatGurBanAnimationAttachment,
        isLookPiece: Boolean
    ) {

    }

}
