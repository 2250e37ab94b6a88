/*
 * Binds one chat row that shows an emoji message from either a V2TIMMessage or an IMMessage,
 * drawing it on the left for received messages and on the right for sent ones. refresh stores the
 * item in message and then sets the avatar, the time label and the content in that order, and each
 * step reads message again through isReceivedMessage. The content comes from an EmojiAttachment: a
 * result list with two or more entries becomes a row of small image views, and otherwise one GIF
 * or SVGA view plays the animation twice before showing the result image. The holder is reused
 * across rows, so emojiFileTarget and the GIF view's tag keep the previous bind's download and
 * listener until the next bind clears them.
 */
package com.bribemex.kisslive.nim.recent.viewholder

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.bean.TimUserInfoBean
import com.bribemex.kisslive.im.manager.ImUserInfoManager
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.imsdk.v2.V2TIMMessage
import com.bumptech.glide.Glide
import java.io.File
import java.nio.charset.StandardCharsets
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Any message bound here must be a V2TIMMessage or an IMMessage, because isReceivedMessage casts
 * every other item to IMMessage and would throw.
 */
class MsgViewHolderEmoji : TViewHolder {

    private var mAvLeft: AvatarView? = null
    private var mAvRight: AvatarView? = null
    private var mTvTime: TextView? = null

    private var mLeft: ViewGroup? = null
    private var mRight: ViewGroup? = null
    private var mGifLeft: GifImageView? = null
    private var mGifRight: GifImageView? = null
    private var mSVGALeft: SVGAImageView? = null
    private var mSVGARight: SVGAImageView? = null
    private var mMoreLeft: LinearLayout? = null
    private var mMoreRight: LinearLayout? = null

    /**
     * Holds the item from the last refresh, and every setter reads it. reSetContent reuses it
     * without rebinding.
     */
    var message: Any? = null

    /**
     * Only the value true disables the avatar click. Both null (the one-argument constructor) and
     * false leave it enabled.
     */
    private var isInRoom: Boolean? = null

    /**
     * Holds only the single-view GIF download, so that the next handleNormalEmojiMsg call can
     * cancel it before the view is reused.
     */
    private var emojiFileTarget: CustomTarget<File>? = null

    constructor(itemView: View) : super(itemView) {
        initView()
    }

    constructor(itemView: View, isInRoom: Boolean?) : super(itemView) {
        this.isInRoom = isInRoom
        initView()
    }

    private fun initView() {
        // The `as X?` casts give null when an id is missing from the layout. setContent's ?. calls
        // tolerate that, but the avatars and the time view are later dereferenced with !!.
        mAvLeft = itemView.findViewById<View>(R.id.av_left) as AvatarView?
        mAvRight = itemView.findViewById<View>(R.id.av_right) as AvatarView?
        mTvTime = itemView.findViewById<View>(R.id.nrtc_emotion_time) as TextView?

        mLeft = itemView.findViewById<View>(R.id.layout_emoji_left) as ViewGroup?
        mRight = itemView.findViewById<View>(R.id.layout_emoji_right) as ViewGroup?

        mGifLeft = itemView.findViewById<GifImageView>(R.id.v_gif_left)
        mGifRight = itemView.findViewById<GifImageView>(R.id.v_gif_right)
        mSVGALeft = itemView.findViewById<SVGAImageView>(R.id.v_svga_left)
        mSVGARight = itemView.findViewById<SVGAImageView>(R.id.v_svga_right)
        mMoreLeft = itemView.findViewById<LinearLayout>(R.id.layout_emoji_more_left)
        mMoreRight = itemView.findViewById<LinearLayout>(R.id.layout_emoji_more_right)
    }

    /**
     * The avatar and time steps run first and do not depend on the attachment, so they still
     * update when setContent returns early for a non-emoji payload.
     */
    override fun refresh(item: Any) {
        message = item
        setHeadImageView()
        setTimeTextView()
        setContent()
    }

    /**
     * Redraws only the emoji area from the stored message, so it must follow at least one refresh.
     */
    fun reSetContent() {
        setContent()
    }

    /**
     * ----------------------------- 显示内容 ----------------------------
     */

    private fun setContent() {

        var attachment: EmojiAttachment? = null

        // A V2TIMMessage carries its attachment as custom-element bytes, which are decoded as
        // UTF-8 and handed to CustomAttachParser. Any result other than an EmojiAttachment leaves
        // the views as they were.
        if (message is V2TIMMessage) {

            val parsed = CustomAttachParser().parse(
                String(
                    (message as V2TIMMessage).customElem.data,
                    StandardCharsets.UTF_8
                )
            )
            if (parsed is EmojiAttachment) {
                attachment = parsed
            } else {
                return
            }
        } else {
            // The safe cast lets a null message yield a null attachment, which returns here before
            // isReceivedMessage could cast it.
            val nimAttachment = (message as IMMessage?)?.attachment
            if (nimAttachment is EmojiAttachment) {
                attachment = nimAttachment
            } else {
                return
            }
        }

        if (isReceivedMessage()) {
            mLeft?.visibility = View.VISIBLE
            mRight?.visibility = View.GONE

            // The row is rebuilt on every bind, so clearing it first stops children from an
            // earlier message piling up in a reused holder.
            mMoreLeft?.removeAllViews()

            val result = attachment!!.resultMore
            val gitUrl = attachment.gifUrl
            val showAnim = attachment.showAnim

            // With three result entries the row gets three 34dp image views. With null, an empty
            // list or one entry, the single-view path is used instead.
            if (result != null && result.size > 1) {
                mGifLeft?.visibility = View.GONE
                mSVGALeft?.visibility = View.GONE
                mMoreLeft?.visibility = View.VISIBLE

                for (resultUrl in result) {
                    val imageView = createEmojiImageView(gitUrl, resultUrl, showAnim)
                    mMoreLeft?.addView(imageView)
                }
            } else {
                mMoreLeft?.visibility = View.GONE
                val emojiGif = mGifLeft
                val emojiSVGA = mSVGALeft

                if (emojiGif != null && emojiSVGA != null) {
                    // getOrNull(0) turns a null or empty list into a null resultUrl, which
                    // handleNormalEmojiMsg treats as having no final image.
                    handleNormalEmojiMsg(emojiGif, emojiSVGA, gitUrl, result?.getOrNull(0), showAnim)
                }
            }
        } else {
            // The sent-message branch mirrors the received one on the right-hand views.
            mLeft?.visibility = View.GONE
            mRight?.visibility = View.VISIBLE

            mMoreRight?.removeAllViews()

            val result = attachment!!.resultMore
            val gitUrl = attachment.gifUrl
            val showAnim = attachment.showAnim

            if (result != null && result.size > 1) {
                mGifRight?.visibility = View.GONE
                mSVGARight?.visibility = View.GONE
                mMoreRight?.visibility = View.VISIBLE

                for (resultUrl in result) {
                    val imageView = createEmojiImageView(gitUrl, resultUrl, showAnim)
                    mMoreRight?.addView(imageView)
                }
            } else {
                mMoreRight?.visibility = View.GONE

                val emojiGif = mGifRight
                val emojiSVGA = mSVGARight

                if (emojiGif != null && emojiSVGA != null) {
                    handleNormalEmojiMsg(emojiGif, emojiSVGA, gitUrl, result?.getOrNull(0), showAnim)
                }
            }
        }
    }

    /**
     * Every image in the row plays the same animation url but swaps to its own resultUrl. Without
     * a url, or with showAnim false, only the result image is loaded, with the default
     * placeholder.
     */
    private fun createEmojiImageView(url: String?, resultUrl: String, showAnim: Boolean): ImageView {
        val imageView = ImageView(context)
        // The view is a fixed 34dp square, converted to pixels for the current density.
        imageView.layoutParams = LinearLayout.LayoutParams(
            ViewUtil.convertDIP2PX(context, 34), ViewUtil.convertDIP2PX(
                context, 34
            )
        )

        if (!TextUtils.isEmpty(url) && showAnim) {
            try {
                Glide.with(context)
                    .asFile()
                    .load(StringUtil.getImageUrl(url, ""))
                    .timeout(60 * 1000)
                    .into(object : CustomTarget<File>() {
                        override fun onResourceReady(
                            resource: File,
                            transition: Transition<in File>?
                        ) {
                            try {
                                val gifDrawable = pl.droidsonroids.gif.GifDrawable(resource)
                                // The listener swaps in the result image when loop number 1
                                // completes, which with loopCount 2 is the end of the second and
                                // last pass. It skips the swap when
                                // AppUtil.checkActivityDestroy(context) reports the activity as
                                // destroyed.
                                gifDrawable.addAnimationListener {
                                    if (it == 1 && !AppUtil.checkActivityDestroy(context)) {
                                        imageView.setImageDrawable(null)
                                        Loader.load(StringUtil.getImageUrl(resultUrl, ""), imageView)
                                    }
                                }
                                gifDrawable.loopCount = 2
                                imageView.setImageDrawable(gifDrawable)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } catch (e: Error) {
                                e.printStackTrace()
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Loader.load(StringUtil.getImageUrl(resultUrl, ""), imageView, ImageLoaderKit.getDefaultImage())
        }

        return imageView
    }

    /**
     * Resets everything a previous bind left on these two reused views, then shows one of them. In
     * the SVGA path, a resultUrl gives two loops and then the result image. In the GIF path, a
     * missing resultUrl plays the GIF through Loader.loadGif; a resultUrl with showAnim downloads
     * the file, plays it twice and then swaps; and a resultUrl without showAnim shows the result
     * image directly.
     */
    private fun handleNormalEmojiMsg(
        emojiGif: GifImageView,
        emojiSVGA: SVGAImageView,
        url: String,
        resultUrl: String?,
        showAnim: Boolean
    ) {
        // cancel the file download started by a previous bind so it cannot land on the reused view
        emojiFileTarget?.let { Glide.with(context).clear(it) }
        // drop the listener attached by a previous bind before reusing the view
        val drawable = emojiGif.drawable
        if (drawable != null && drawable is GifDrawable) {

            // The tag is the only reference kept to the listener added in a previous bind, and it
            // is needed to detach that listener from the old drawable.
            val tag = emojiGif.tag
            if (tag != null) {
                if (tag is AnimationListener) {
                    drawable.removeAnimationListener(tag)
                }
            }
        }

        // These resets keep a previous bind's listener, SVGA item, finish callback and loop count
        // from carrying over to the new message.
        emojiGif.tag = null
        emojiSVGA.setVideoItem(null, null)
        emojiSVGA.callback = null
        emojiSVGA.setLoops(0)
        if (url.contains("")) {
            emojiGif.visibility = View.GONE
            emojiSVGA.visibility = View.VISIBLE

            if (!TextUtils.isEmpty(resultUrl)) {
                // onFinished replaces the animation with the static result image. Without a
                // resultUrl no callback is set, and the loop count stays at the 0 set above.
                emojiSVGA.callback = object : SVGACallback {
                    override fun onFinished() {
                        emojiSVGA.setImageDrawable(null)
                        Loader.load(StringUtil.getImageUrl(resultUrl, ""), emojiSVGA)
                    }

                    override fun onPause() {
                    }

                    override fun onRepeat() {
                    }

                    override fun onStep(frame: Int, percentage: Double) {
                    }
                }

                emojiSVGA.setLoops(2)
            }

            // The animation starts only after the callback and loop count are in place, so that
            // they apply to this playback.
            SVGADispatcher.getInstance().setSVGA(
                emojiSVGA, StringUtil.getImageUrl(url, "")
            )
        } else {
            emojiGif.visibility = View.VISIBLE
            emojiSVGA.visibility = View.GONE

            if (TextUtils.isEmpty(resultUrl)) {
                val gitUrlCopy = StringUtil.getImageUrl(url, "")
                Loader.loadGif(gitUrlCopy, emojiGif, ImageLoaderKit.getDefaultImage())
            } else {
                val showAnimIsTrue = showAnim
                if (showAnimIsTrue) {
                    try {
                        // The target is stored so that the next bind can cancel this download at
                        // its start.
                        emojiFileTarget = Glide.with(context)
                            .asFile()
                            .load(StringUtil.getImageUrl(url, ""))
                            .timeout(60 * 1000)
                            .into(object : CustomTarget<File>() {
                                override fun onResourceReady(
                                    resource: File,
                                    transition: Transition<in File>?
                                ) {
                                    try {
                                        val gifDrawable = pl.droidsonroids.gif.GifDrawable(resource)
                                        val listener = AnimationListener {
                                            if (it == 1 && !AppUtil.checkActivityDestroy(context)) {
                                                emojiGif.setImageDrawable(null)
                                                Loader.load(StringUtil.getImageUrl(resultUrl, ""), emojiGif)
                                            }
                                        }
                                        // The listener is stored on the view so that the next bind
                                        // can remove it from this drawable.
                                        emojiGif.tag = listener
                                        gifDrawable.addAnimationListener(listener)
                                        gifDrawable.loopCount = 2
                                        emojiGif.setImageDrawable(gifDrawable)

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    } catch (e: Error) {
                                        e.printStackTrace()
                                    }
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }
                            })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Loader.load(StringUtil.getImageUrl(resultUrl, ""), emojiGif)
                }
            }
        }
    }

    /**
     * The sender's avatar is shown and the other one is hidden: mAvLeft for received messages and
     * mAvRight for sent ones. The user id to look up is the message's sender for received messages
     * and the local account for sent ones.
     */
    private fun setHeadImageView() {
        val headLeft = if (isReceivedMessage()) mAvLeft else mAvRight
        val headRight = if (isReceivedMessage()) mAvRight else mAvLeft
        headRight!!.visibility = View.GONE
        headLeft!!.visibility = View.VISIBLE

        val key = if (message is V2TIMMessage) {
            if (isReceivedMessage()) {
                (message as V2TIMMessage).userID
            } else {
                UserAccountProvider.instance().userId
            }
        } else {
            if (isReceivedMessage()) {
                (message as IMMessage).fromAccount
            } else {
                UserAccountProvider.instance().userId
            }
        }

        // The lookup answers through a callback. A null result changes nothing, so the avatar
        // keeps whatever the previous bind showed.
        ImUserInfoManager.getUserInfo(key) {
            if (null != it) {

                // This key shadows the lookup key. If the result is neither a TimUserInfoBean nor
                // a NimUserInfo, key and path both stay empty.
                var key: String = ""
                var path: String? = ""
                if (it is TimUserInfoBean) {
                    key = it.userId
                    path = it.faceUrl

                }

                if (it is NimUserInfo) {
                    key = it.account
                    path = it.avatar
                }

                headLeft.updateAvatar(path)

                // The click opens a profile only for a non-empty key that differs from the local
                // account's id, so tapping your own avatar does nothing.
                if (isInRoom != true) {
                    headLeft.setOnClickListener {
                        if (!TextUtils.equals(
                                key,
                                UserAccountProvider.instance().userId
                            ) && !TextUtils.equals(
                                key,
                                ""
                            )
                        ) {
                            Navigator.navToProfile(
                                context,
                                key
                            )

                            AppApi.uploadBehavior(
                                "",
                                null,
                                "",
                                "",
                                "",
                                ""
                            )
                        }
                    }
                }
            }
        }

    }

    private fun setTimeTextView() {

        // Only a MsgAdapter decides whether the time is shown. Under any other adapter the time
        // view keeps the state from the previous bind.
        if (adapter is MsgAdapter) {
            val msgAdapter = adapter as MsgAdapter
            // needShowTime returning false hides the label for this row.
            var needShowTime = msgAdapter.needShowTime(message)
            if (needShowTime) {
                // nim
                if (message is IMMessage) {
                    mTvTime!!.visibility = View.VISIBLE
                    val text = TimeUtil.getTimeShowString(
                        (message as IMMessage).time,
                        false
                    )
                    mTvTime!!.text = text
                }

                if (message is V2TIMMessage) {
                    mTvTime!!.visibility = View.VISIBLE

                    // 10 digits means the timestamp is in seconds
                    val timestamp = (message as V2TIMMessage).timestamp
                    // For example, a timestamp that prints with 10 digits is multiplied by 1000,
                    // while a 13-digit one is passed unchanged.
                    val text = TimeUtil.getTimeShowString(
                        if (timestamp.toString().length == 10) (timestamp * 1000) else timestamp,
                        false
                    )

                    mTvTime!!.text = text
                }
            } else {
                mTvTime!!.visibility = View.GONE
            }
        }
    }

    /**
     * ----------------------------- 其他 ----------------------------
     */

    /** 是否显示在 左侧 */
    protected fun isReceivedMessage(): Boolean {
        // A V2TIMMessage counts as received when isSelf is false, and an IMMessage counts as
        // received when its direction is MsgDirectionEnum.In.
        if (message is V2TIMMessage) {
            if ((message as V2TIMMessage).isSelf) {
                return false
            } else {
                return true
            }
        } else {
            return (message as IMMessage).direct === MsgDirectionEnum.In
        }
    }
}
