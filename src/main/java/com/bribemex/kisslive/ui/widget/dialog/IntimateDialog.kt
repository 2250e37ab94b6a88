/*
 * Shows a bottom dialog describing the intimate relation between two room users. `init` reads a
 * JSON string from `NativeDataHolder` under `intimateData` and parses it with Gson into
 * `RespRoomConnectRelationInfo`. It then fills in both avatars and nicknames, the experience
 * number, the relation flag SVGA, the level view and an optional rule link. `setDialogBg` draws
 * the background as a downloaded animation, an SVGA or a static image. When the animation file is
 * not ready yet, it queues a download, and `onEvent` redraws the background once a matching
 * `EventDownloadAnimationSuccess` arrives. The EventBus subscription opened in `init` is closed in
 * `onDestroyView`.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.RespRoomConnectRelationInfo
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.RelationView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getAnimName
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isSvga
import com.bribemex.kisslive.util.isVideo
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.reflect.TypeToken
import com.opensource.svgaplayer.SVGAImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  INTIMATE 挚亲
 *
 */
@Layout(R.layout.dialog_intimate)
class IntimateDialog : BaseBottomAnimDialog() {

    /**
     * Animation wrapper built by `setDialogBg` for video backgrounds; its `animView` is what gets
     * placed in the background frame.
     */
    private var backgroundAnimView: BaseAnimationView? = null
    /**
     * Last background URL requested, kept so `onEvent` can tell whether a finished download
     * belongs to this dialog. An empty value means no background yet.
     */
    private var backgroundUrl: String = ""

    override fun init() {
        // The check matters because EventBus throws if the same subscriber registers twice, and
        // `init` may run again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requireView().findViewById<TouchDownImageView>(R.id.closeDialog)?.apply {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        try {
            // If the stored value is missing or not a String, an empty string is parsed instead.
            // Gson returns null for empty input, which leads to the dismiss branch below.
            val data = NativeDataHolder.removeData(intimateData)
            (data as? String ?: "").run {
                val type = object : TypeToken<RespRoomConnectRelationInfo>() {}.type
                val relationInfo = GsonManager.getDefaultGson().fromJson<RespRoomConnectRelationInfo>(this, type)
                // Everything inside runs only for a successfully parsed object. A null result
                // closes the dialog instead.
                relationInfo?.run {
                    setDialogBg(relationshipBackground)

                    requireView().findViewById<ShapeableImageView>(R.id.avatar1)?.apply {
                        loadUrl(this, StringUtil.getImageUrl(userHeadA ?: "", "_200x200_100_100"))
                        // A blank user id leaves the avatar without a click listener, so it cannot
                        // open a profile.
                        if (!userIdA.isNullOrBlank()) {
                            setOnClickListener {
                                // The SVIP level comes from the member cache for the current room.
                                // It is null when the user is not cached, and it is passed on as
                                // null.
                                RoomDataCenter.instance.controller.let { controller ->
                                    val svipLevel = RoomMemberCache.instance.getMember(
                                        RoomDataCenter.instance.roomId,
                                        userIdA ?: ""
                                    )?.svipLevel
                                    controller.getUserInfo(userIdA ?: "", svipLevel)
                                }
                            }
                        }
                    }

                    requireView().findViewById<AppCompatTextView>(R.id.userName1)?.apply {
                        text = parseNick(userNameA)
                    }

                    requireView().findViewById<ShapeableImageView>(R.id.avatar2)?.apply {
                        loadUrl(this, StringUtil.getImageUrl(userHeadB ?: "", "_200x200_100_100"))
                        if (!userIdB.isNullOrBlank()) {
                            setOnClickListener {
                                RoomDataCenter.instance.controller.let { controller ->
                                    val svipLevel = RoomMemberCache.instance.getMember(
                                        RoomDataCenter.instance.roomId,
                                        userIdB ?: ""
                                    )?.svipLevel
                                    controller.getUserInfo(userIdB ?: "", svipLevel)
                                }
                            }
                        }
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.userName2)?.apply {
                        text = parseNick(userNameB)
                    }

                    requireView().findViewById<AppCompatTextView>(R.id.intimateNum)?.apply {
                        text = currentExp.toString()
                    }

                    // The relation flag is animated from the first effects icon. An absent icon is
                    // passed as an empty string.
                    svga(
                        requireView().findViewById<SVGAImageView>(R.id.relationFlag),
                        relationshipEffectsIcon1 ?: ""
                    )

                    requireView().findViewById<RelationView>(R.id.intimateLevel)?.apply {
                        setRelationLevel(
                            "INTIMATE",
                            levelIconImage ?: "",
                            levelIconBg ?: "",
                            currentRelationLevel
                        )
                    }

                    requireView().findViewById<TouchDownImageView>(R.id.relationQuestion)?.apply {
                        val url = ruleDetailJumpUrl      //关系规则->（跳转链接->弹出webview)
                        // A blank rule link hides the question button entirely, rather than
                        // leaving a button that does nothing.
                        if (url.isNullOrBlank()) {
                            gone(this)
                        } else {
                            visible(this)
                            setOnClickListener {
                                RoomDataCenter.instance.controller.showWebDialog(url, "1:1.5", "0")
                            }
                        }
                    }

                } ?: kotlin.run {
                    dismissAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            // Any failure while parsing or binding views, including malformed JSON, closes the
            // dialog instead of showing it half-filled.
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here stops EventBus from delivering download events to a dialog whose
        // views are gone, since `setDialogBg` calls `requireView`.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventDownloadAnimationSuccess) {
        // Events are matched by animation name rather than by the full URL. Downloads for other
        // animations, and any event arriving before a background was requested, are ignored.
        if (!msg.animationUrl.isNullOrBlank() && !backgroundUrl.isBlank() && getAnimName(msg.animationUrl) == getAnimName(
                backgroundUrl
            )
        ) {
            setDialogBg(backgroundUrl)
        }
    }

    /**
     * Three cases are chosen from the URL: video-type animation, SVGA, or anything else treated as
     * a static image. Each case clears the frame first so only one background is shown.
     */
    private fun setDialogBg(url: String?) {
        backgroundUrl = url ?: ""
        requireView().findViewById<FrameLayout>(R.id.intimateBg)?.apply layout@{
            backgroundUrl.apply {
                if (isVideo(this)) {
                    // Only a fully downloaded animation is shown. Otherwise the name is queued for
                    // download and the current background stays until `onEvent` calls this method
                    // again.
                    if (AnimationDownloader.checkDownloadMerge(getAnimName(this))) {
                        backgroundAnimView =
                            SVGADispatcher.instance.loadBackGroundAnimView(
                                RoomDataCenter.instance.controller.mContext?.get(),
                                getAnimName(this)
                            )

                        // Old children and the frame's own background are cleared so a redraw
                        // after download replaces the previous content instead of stacking on it.
                        removeAllViews()
                        background = null

                        val view = backgroundAnimView?.animView?.let {
                            it.layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            (it.parent as? ViewGroup)?.removeView(it)
                            it
                        }

                        addView(view)

                        visible(this@layout)
                    } else {
                        AnimationDownloader.getInstance().addToDownloadList(
                            getAnimName(this),
                            this
                        )
                    }
                } else if (isSvga(this)) {
                    removeAllViews()
                    background = null
                    val view = this@IntimateDialog.context?.let {
                        val svgImg = SVGAImageView(it).apply {
                            scaleType = ImageView.ScaleType.FIT_XY
                            layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )

                            // The SVGA background uses `getImageUrl` with an empty suffix, unlike
                            // the avatars, which pass a size suffix.
                            SVGADispatcher.instance.setSVGA(
                                this,
                                StringUtil.getImageUrl(backgroundUrl, "")
                            )

                            (parent as? ViewGroup)?.removeView(this)
                        }
                        svgImg
                    }

                    addView(view)
                    visible(this@layout)
                } else {
                    removeAllViews()
                    background = null
                    val view = this@IntimateDialog.context?.let {
                        val img = AppCompatImageView(it).apply {
                            scaleType = ImageView.ScaleType.FIT_XY
                            layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )

                            Loader.load(
                                StringUtil.getImageUrl(backgroundUrl, ""),
                                this
                            )
                            (parent as? ViewGroup)?.removeView(this)
                        }
                        img
                    }

                    addView(view)
                    visible(this@layout)
                }
            }
        }
    }

    /**
     * Key under which the caller stores the relation JSON in `NativeDataHolder` before opening
     * this dialog.
     */
    companion object {
        @JvmStatic
        val intimateData = "intimateData"
    }
}
