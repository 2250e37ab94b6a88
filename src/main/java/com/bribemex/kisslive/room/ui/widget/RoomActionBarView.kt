/*
 * Builds and drives the bottom action bar of a room screen. It inflates one of three layouts,
 * chosen by whether the room is public and whether the signed-in user is a room admin, binds
 * whatever buttons that layout contains and sends their clicks to the RoomDataCenter controller.
 * Room state is read from RoomDataCenter whenever the bar refreshes. Updates arrive through
 * RoomDataObserver callbacks (role, theme, skin, seat applications, own mic state, PK invites) and
 * through EventBus events (unread count, gift pulse, game dialog). Registrations made in init are
 * released in onDetachedFromWindow, the observer part only under a room-id check, and every
 * rebuild must pair removeAllViews with changeLayout.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventP2PMsgNum
import com.bribemex.kisslive.eventbus.EventRoomGiftShowAnim
import com.bribemex.kisslive.eventbus.EventShowGameDialog
import com.bribemex.kisslive.eventbus.EventViewInflate
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.bean.entity.RoomSkinEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.menu.VCRMoreMenuManage
import com.bribemex.kisslive.room.menu.VCRRoleType
import com.bribemex.kisslive.room.observer.RoomActionBarListener
import com.bribemex.kisslive.room.observer.RoomApplySeatListener
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomSkinListener
import com.bribemex.kisslive.room.observer.RoomThemeListener
import com.bribemex.kisslive.ui.widget.TouchDownSVGAImageView
import com.bribemex.kisslive.ui.widget.dialog.RoomAdminCustomMoreDialog
import com.bribemex.kisslive.ui.widget.dialog.RoomGameDialogV2
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.ContentTipPop
import com.bribemex.kisslive.ui.widget.pop.PkInviteData
import com.bribemex.kisslive.ui.widget.pop.RoomPkInvitePop
import com.bribemex.kisslive.ui.widget.pop.SendGiftGuideTipPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.google.gson.reflect.TypeToken
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every view field is nullable because each layout variant contains only some of the buttons, so
 * all access goes through safe calls and a missing button is silently skipped.
 */
class RoomActionBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener, RoomApplySeatListener, RoomActionBarListener, RoomThemeListener, RoomSkinListener {

    private var mIvSendText: ImageView? = null
    private var mIvMicStateAudience: ImageView? = null
    private var mIvImage: ImageView? = null
    private var mIvTask: ImageView? = null
    private var mIvGame: TouchDownSVGAImageView? = null
    private var mIvMore: ViewGroup? = null
    private var mIvTools: ImageView? = null
    private var mIvSendEmoji: ImageView? = null
    private var mTvMessageCount: TextView? = null
    private var mIvSendTextNormal: ImageView? = null
    private var mIvMessage: ImageView? = null
    private var mIvSendOrders: ImageView? = null
    /**
     * Internal so code in the same module can reach the gift button, which anchors both gift tip
     * pops and is the target of the scale pulse.
     */
    internal var mIvSendGift: TouchDownSVGAImageView? = null
    private var mIvMicState: ImageView? = null
    private var mInteractionRedDot: View? = null
    /**
     * Guards onEvent(EventRoomGiftShowAnim) against stacking a second AnimatorSet while one is
     * already pulsing. It is reset when the pulse is stopped and on detach.
     */
    private var isGiftAnimStart = false
    private var giftAnim: AnimatorSet? = null

    /**
     * Kept so hideTip can dismiss the delayed tip once the user taps the gift button.
     */
    internal var giftTipPop: ContentTipPop? = null
    private var giftTipChuanYinPop: SendGiftGuideTipPop? = null
    private var roomPkInvitePop: RoomPkInvitePop? = null

    /**
     * Both start as nil objects, so cancel() can be called before any real SVGA load exists. Each
     * later load replaces the field only after the previous task has been cancelled.
     */
    private var svgaFeatureTaskForSendGiftBtn: ISVGAFeatureTask = SVGAFeatureTaskNilObject()
    private var svgaFeatureTaskForGameBtn: ISVGAFeatureTask = SVGAFeatureTaskNilObject()

    /**
     * Mic icon URLs taken from the matched room skin. While either one is blank, the mic buttons
     * fall back to the local mipmaps chosen by getMicRes.
     */
    private var micOpen = ""
    private var micClose = ""

    /**
     * EventBus is registered before changeLayout so that the EventRoomGiftShowAnim posted inside
     * changeLayout reaches this view's own subscriber. The isRegistered check prevents a
     * duplicate-registration error.
     */
    init {
        RoomDataObserver.instance.apply {
            registerRoomActionBarObserver(this@RoomActionBarView, true)
            registerRoomThemeUpdateListener(this@RoomActionBarView, true)
            registerRoomSkinListener(this@RoomActionBarView, true)
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        changeLayout()
    }

    /**
     * Inflates into this ConstraintLayout and captures child views. Rebuild callers first call
     * removeAllViews, otherwise a second layout would be stacked on top of the first.
     */
    private fun changeLayout() {
        if (RoomDataCenter.instance.isPublicRoom) {//公聊
            val root = inflate(context, R.layout.layout_chat_room_actionbar_public, this)
            mIvSendTextNormal = root.findViewById(R.id.iv_send_text_normal)//写评论
            mIvImage = root.findViewById(R.id.iv_send_image)//选择图片
            mIvSendEmoji = root.findViewById(R.id.iv_send_emoji)//发表情
        } else {//连麦
            if (RoomDataCenter.instance.isRoomAdmin) {//房主/管理
                val root = inflate(context, R.layout.layout_chat_room_actionbar_master, this)
                mIvSendText = root.findViewById(R.id.iv_send_text)//写评论
                mIvSendText?.let {
                    // The listener removes itself on its first callback, so EventViewInflate is
                    // posted once, after the text button has real layout bounds, rather than on
                    // every layout pass.
                    it.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            mIvSendText?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            EventBus.getDefault().post(EventViewInflate("message", mIvSendText))
                        }
                    })
                }
                mIvSendEmoji = root.findViewById(R.id.iv_send_emoji)//发表情
                mIvSendEmoji?.visibility = View.GONE
                mInteractionRedDot = root.findViewById(R.id.interaction_red) //互动小红点
                mIvMicState = root.findViewById(R.id.iv_mic_state)//本地静音开关
                mIvMore = root.findViewById(R.id.iv_more)//更多
                // The more button is shown when the user's role (creator or admin) has at least
                // one menu entry, so an empty menu never produces a button that opens nothing.
                mIvMore?.visibility = if ((RoomDataCenter.instance.isRoomCreator && VCRMoreMenuManage.getAllMenusByRote(VCRRoleType.CREATOR).isNotEmpty())
                        || (RoomDataCenter.instance.isRoomAdmin && VCRMoreMenuManage.getAllMenusByRote(VCRRoleType.ADMIN).isNotEmpty())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                mTvMessageCount = root.findViewById(R.id.tv_p2p_message)
                mIvGame = root.findViewById(R.id.iv_game)
                mIvSendGift = root.findViewById(R.id.iv_send_gift)//发送礼物
                mIvTools?.visibility = View.GONE

                mIvSendOrders?.visibility = View.GONE
                mIvMessage = root.findViewById(R.id.iv_p2p_message)//单聊消息
                // Only the admin layout listens for seat applications, since it is the only layout
                // that binds the interaction red dot. onDetachedFromWindow unregisters it
                // unconditionally.
                RoomDataObserver.instance.registerApplySeatDataObserver(this, true)
            } else {//观众
                val root = inflate(context, R.layout.layout_chat_room_actionbar_audience, this)
                mIvSendText = root.findViewById(R.id.iv_send_text)//写评论
                mIvSendText?.let {
                    it.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            mIvSendText?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            EventBus.getDefault().post(EventViewInflate("message", mIvSendText))
                        }
                    })
                }
                mIvSendEmoji = root.findViewById(R.id.iv_send_emoji)//发表情
                mIvSendGift = root.findViewById(R.id.iv_send_gift)//发送礼物
                mIvTask = root.findViewById(R.id.iv_task)//任务
                mIvGame = root.findViewById(R.id.iv_game)//游戏
                mIvMicStateAudience = root.findViewById(R.id.iv_mic_state_audience)
                mIvMessage = root.findViewById(R.id.iv_p2p_message)//单聊消息
                mTvMessageCount = root.findViewById(R.id.tv_p2p_message)//单聊消息数量
                mIvMore = root.findViewById(R.id.iv_more)//更多
            }
            // Cancels any game animation from a previous layout before a new decode starts, so a
            // late completion cannot write into a button that has been removed.
            svgaFeatureTaskForGameBtn.cancel()
            mIvGame?.apply {
                // Decode errors are ignored, which leaves the game button without an animation.
                val gameTask = SimpleSVGAManage.decodeFromAssets("room_game.svga", object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        this@apply.setVideoItem(videoItem)
                        this@apply.startAnimation()
                    }

                    override fun onError() {

                    }
                })
                svgaFeatureTaskForGameBtn = gameTask
            }
        }
        // Runs after every branch has bound mIvSendGift. A layout without a gift button returns
        // early inside setSendGiftSvg.
        setSendGiftSvg("")
        initClick()
        // The gift tip is scheduled only when the shared flag is on and AppUtil.isChuanYin() is
        // false. The other case uses the guide pop in showSendGiftGuidePop.
        if (CommonInfoProvider.showRoomGiftTip && !AppUtil.isChuanYin()) {
            showTip()
        }
        // Lets children draw outside their bounds, so the scaled gift button and the red dot are
        // not clipped.
        clipChildren = false

        updateMessageCount()

        // The post is handled synchronously by this view's MAIN-thread subscriber when called on
        // the main thread, so the pulse starts during construction or rebuild.
        if (CommonInfoProvider.isOpenGift == "1") {
            EventBus.getDefault().post(EventRoomGiftShowAnim(true))
        }
        // Applied last, so the icons chosen here override the layout defaults of the views that
        // were just bound.
        initTheme()
    }

    /**
     * The theme level picks the icon set and the mute flag picks open or closed. For example,
     * mute=true with themeLevel 0 gives ic_chat_room_actionbar_mic_close, and mute=false with
     * themeLevel 2 gives ic_mic_open_theme_1.
     */
    private fun getMicRes(mute: Boolean) = if (mute) {
        val themeLevel = RoomDataCenter.instance.themeLevel
        if (themeLevel >= 1) {
            R.mipmap.ic_mic_close_theme_1
        } else {
            R.mipmap.ic_chat_room_actionbar_mic_close
        }
    } else {
        val themeLevel = RoomDataCenter.instance.themeLevel
        if (themeLevel >= 1) {
            R.mipmap.ic_mic_open_theme_1
        } else {
            R.mipmap.ic_chat_room_actionbar_mic_open
        }
    }


    /**
     * Dismisses both gift tips, whichever of them was created. Pops that were never built are
     * skipped by the safe calls.
     */
    private fun hideTip() {
        giftTipPop?.popupWindow?.dismiss()
        giftTipChuanYinPop?.popupWindow?.dismiss()
    }

    /**
     * All buttons share this view as listener, and onClick dispatches by view id. Buttons missing
     * from the current layout are null and get no listener.
     */
    private fun initClick() {
        mIvSendText?.setOnClickListener(this)
        mIvSendTextNormal?.setOnClickListener(this)
        mIvSendEmoji?.setOnClickListener(this)
        mIvMicState?.setOnClickListener(this)
        mIvMicStateAudience?.setOnClickListener(this)
        mIvSendGift?.setOnClickListener(this)
        mIvGame?.setOnClickListener(this)
        mIvTask?.setOnClickListener(this)
        mIvMore?.setOnClickListener(this)
        mIvMessage?.setOnClickListener(this)
    }

    /**
     * With no skin id, themeLevel 1 or above swaps in the theme_1 images and level 0 keeps the
     * layout defaults. With a skin id, onSkinUpdate applies the skin's URLs and only the
     * normal-send and task buttons use theme_1 images. Both paths end by refreshing the mic icon
     * and the on-seat visibility.
     */
    private fun initTheme() {
        val roomSkinId = RoomDataCenter.instance.roomSkinId
        if (roomSkinId.isNullOrBlank()) {
            val themeLevel = RoomDataCenter.instance.themeLevel
            if (themeLevel >= 1) {
                mIvSendText?.setImageResource(R.mipmap.ic_room_send_theme_1)
                mIvSendEmoji?.setImageResource(R.mipmap.ic_room_emoji_theme_1)
                mIvMore?.setBackgroundResource(R.mipmap.ic_room_more_theme_1)
                mIvSendTextNormal?.setBackgroundResource(R.mipmap.ic_room_send_normal_theme_1)
                mIvTask?.setImageResource(R.mipmap.ic_room_task_theme_1)
                mIvMessage?.setImageResource(R.mipmap.ic_room_message_theme_1)
            }
        } else {
            onSkinUpdate()
            mIvSendTextNormal?.setBackgroundResource(R.mipmap.ic_room_send_normal_theme_1)
            mIvTask?.setImageResource(R.mipmap.ic_room_task_theme_1)
        }
        showMicState()
    }

    /**
     * Audio counts as muted if the user muted themselves, an admin muted them, or their seat is
     * muted. Any one of these is enough.
     */
    private fun isLocalMute(): Boolean {
        return (RoomDataCenter.instance.muteSelf) || (RoomDataCenter.instance.isRemoteMute) || (RoomDataCenter.instance.isLoginUserOnSeatMute)
    }

    /**
     * Cancels the running game-button task before starting the URL load, so two animations never
     * compete for the same view.
     */
    private fun setGameBtnSvgaFromUrl(fromUrl: String) {
        val targetGameBtn = mIvGame ?: return
        svgaFeatureTaskForGameBtn.cancel()
        svgaFeatureTaskForGameBtn = targetGameBtn.svga(fromUrl)
    }


    /**
     * The layout params are read before the load and written back after it, so the SVGA or image
     * load cannot leave the button at another size. Any exception is only printed, and the button
     * keeps its previous content.
     */
    private fun setSendGiftSvg(fromUrl: String) {
        val mSvgaImageSendGift = mIvSendGift ?: return
        svgaFeatureTaskForSendGiftBtn.cancel()
        try {
            val lp = mSvgaImageSendGift.layoutParams
            if (fromUrl.startsWith("")) {
                val giftAnimTask = SimpleSVGAManage.decodeFromURLAndAutoPlay(mSvgaImageSendGift, fromUrl)
                svgaFeatureTaskForSendGiftBtn = giftAnimTask
            } else {
                Loader.load(R.mipmap.gift, mSvgaImageSendGift)
            }
            mSvgaImageSendGift.layoutParams = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the game dialog when EventShowGameDialog is received. Unlike showGame, it records no
     * behavior and returns early when there is no fragment manager.
     */
    private fun showGamaDialog() {
        val fragmentManager = RoomDataCenter.instance.controller.fragmentManager ?: return
        val tag = "roomGame"
        val dialog = RoomGameDialogV2()
        dialog.show(fragmentManager, tag, RoomDataCenter.instance.controller.mContext?.get())
    }

    /**
     * Opened from the game button. The behavior upload runs even when no fragment manager is
     * available and no dialog is shown.
     */
    private fun showGame() {
        val fragmentManager = RoomDataCenter.instance.controller.fragmentManager
        if (fragmentManager != null) {
            val tag = "roomGame"
            val dialog = RoomGameDialogV2()
            dialog.show(fragmentManager, tag, RoomDataCenter.instance.controller.mContext?.get())
        }
        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
    }

    /**
     * Admins and creators use mIvMicState and everyone else uses mIvMicStateAudience. When both
     * skin URLs are set the skin image is loaded, otherwise the local mipmap is used.
     */
    private fun showMicState() {
        if (RoomDataCenter.instance.isRoomCreator || RoomDataCenter.instance.isRoomAdmin) {
            mIvMicState?.apply {
                if (micOpen.isBlank() || micClose.isBlank()) {
                    setImageResource(getMicRes(isLocalMute()))
                } else {
                    if (isLocalMute()) {
                        with(this, micClose)
                    } else {
                        with(this, micOpen)
                    }
                }
            }
            // Emoji and mic buttons are shown only while the user holds a seat, since both act on
            // an active seat.
            if (RoomDataCenter.instance.isMeOnSeat) {
                mIvSendEmoji?.visibility = View.VISIBLE
                mIvMicState?.visibility = View.VISIBLE
            } else {
                mIvSendEmoji?.visibility = View.GONE
                mIvMicState?.visibility = View.GONE
            }
        } else {//观众
            mIvMicStateAudience?.apply {
                if (micOpen.isBlank() || micClose.isBlank()) {
                    setImageResource(getMicRes(isLocalMute()))
                } else {
                    if (isLocalMute()) {
                        with(this, micClose)
                    } else {
                        with(this, micOpen)
                    }
                }
            }
            if (RoomDataCenter.instance.isMeOnSeat) {
                mIvSendEmoji?.visibility = View.VISIBLE
                mIvMicStateAudience?.visibility = View.VISIBLE
            } else {
                mIvSendEmoji?.visibility = View.GONE
                mIvMicStateAudience?.visibility = View.GONE
            }
        }
    }

    /**
     * The more dialog is shown whenever a fragment manager exists. The behavior upload is sent
     * either way.
     */
    private fun showMoreBtn() {
        val fragmentManager = RoomDataCenter.instance.controller.fragmentManager
        if (fragmentManager != null) {
            val tag = "AdminMore"
            val dialog = RoomAdminCustomMoreDialog()
            dialog.show(fragmentManager, tag, RoomDataCenter.instance.controller.mContext?.get())
        }
        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
    }

    private fun showSendInputBar() {
        RoomDataCenter.instance.controller.showInput()
        track("chatroom_im_click")//房间内打开输入框
    }

    private fun showSelectImage () {
        RoomDataCenter.instance.controller.tryShowSelectImage()
    }

    /**
     * Waits for the gift button's first layout so the pop can anchor to real coordinates, then
     * shows the tip 2000 ms later on the controller's lifecycleScope. That scope is tied to the
     * controller's context and not to this view's attachment.
     */
    private fun showTip() {
        mIvSendGift?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mIvSendGift?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                RoomDataCenter.instance.controller.mContext?.get()?.let {
                    // show the gift tip 2 seconds after the layout is ready
                    CoroutinesUtil.launchMainDelay(it.lifecycleScope, {
                        try {
                            // The tip text is saved to NativeDataHolder under contentTip before
                            // the pop is constructed. Failures while building or showing the pop
                            // are swallowed and no tip appears.
                            NativeDataHolder.saveData("contentTip", resources.getString(R.string.gift_tip_1))

                            giftTipPop = ContentTipPop(context)
                            giftTipPop?.popupWindow?.isOutsideTouchable = false
                            giftTipPop?.popupWindow?.isTouchable = false
                            // The pop sits above the gift button, aligned right in LTR and left in
                            // RTL. The horizontal 13dp offset flips sign with direction, so it is
                            // +13dp in LTR and -13dp in RTL, and the pop is shifted by -2dp
                            // vertically.
                            giftTipPop?.showBashOfAnchor(mIvSendGift, CommonPopupWindow.LayoutGravity((if (ViewUtil.isRtl()) CommonPopupWindow.LayoutGravity.ALIGN_LEFT else CommonPopupWindow.LayoutGravity.ALIGN_RIGHT) or CommonPopupWindow.LayoutGravity.TO_ABOVE), (if (ViewUtil.isRtl()) -1 else 1) * 13.getDp().int(), -2.getDp().int())
                        } catch (ignore: Exception) {

                        }
                    }, 2000L)

                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_game -> {//游戏
                // Each navigation action is throttled by TouchUtil.isFastClick, so a double tap
                // opens a dialog only once.
                if (TouchUtil.isFastClick()) return
                showGame()
            }
            R.id.iv_join -> {//加入麦位
                if (TouchUtil.isFastClick()) return
                RoomDataCenter.instance.apply {
                    controller.applyToAudioLink(null)
                    AppApi.uploadBehavior("", null, "", "", null, null, roomInfo?.roomId)
                    track("relate_mic_click")
                }
            }
            R.id.iv_mic_state, R.id.iv_mic_state_audience -> {//麦克风状态
                // The mic toggle uses its own throttle and, unlike the other buttons, tells the
                // user through a toast when a tap is rejected.
                if (TouchUtil.isFastClickMuteMick()) {
                    toastNow(resources.getString(R.string.operation_too_fast))
                    return
                }
                DebugLog.e("", "_")
                DebugLog.e("", "_")
                DebugLog.e("", "用户【点击】本地静音开关 --> isRemoteMute (登录用户是否被房管禁麦) = ${RoomDataCenter.instance.isRemoteMute}, isLoginUserOnSeatMute (登录用户所在麦位是否被禁麦) = ${RoomDataCenter.instance.isLoginUserOnSeatMute}")
                // An admin mute or a seat mute overrides the user's own toggle. The tap is refused
                // and muteSelf is left unchanged.
                if (RoomDataCenter.instance.isRemoteMute
                        || RoomDataCenter.instance.isLoginUserOnSeatMute
                ) {
                    toastNow(context.resources.getString(R.string.mic_banned))
                    return
                }

                // Before the NIM login succeeds the tap has no effect and shows no feedback.
                if (RoomDataCenter.instance.nimLoginSuccess) {

                    DebugLog.e("", "_")
                    DebugLog.e("", "_")
                    //标记：【点击】本地静音开关 --> muteSelf (是否被用户手动静音) ！muteSelf
                    RoomDataCenter.instance.muteSelf = !RoomDataCenter.instance.muteSelf
                    DebugLog.e("", "用户主动设置本地静音开关 --> 最新静音状态 ${RoomDataCenter.instance.muteSelf}")
                    // resetMuteBySeat=false keeps the seat mute state untouched, and
                    // needMuteForRtm=true also applies the change on the RTM side.
                    RoomDataCenter.instance.controller.muteLocalAudio("用户【点击】本地静音开关", RoomDataCenter.instance.muteSelf, resetMuteBySeat = false, needMuteForRtm = true)
                    if (RoomDataCenter.instance.muteSelf) {
                        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                    } else {
                        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                    }
                    RoomDataCenter.instance.roomId?.let {
                        // Sends 1 for muted and 0 for unmuted. Both API and network failures are
                        // only logged, so local state stays toggled even when the server did not
                        // accept the change.
                        RoomApi.changeLocalMicMute(it, muteStatus = if (RoomDataCenter.instance.muteSelf) 1 else 0).subscribeWith(object : DefaultSubscriber<Any>() {
                            override fun onSuccess(obj: Any?) {
                                DebugLog.e("LocalMicMute", "success")
                            }
                            override fun onApiError(statusCode: Int, message: String?, body: Any?) {
                                DebugLog.e("LocalMicMute", message)
                            }
                            override fun onNetError(destMessage: String?) {
                                DebugLog.e("LocalMicMute", destMessage)
                            }
                        })
                    }
                }
            }
            R.id.iv_more -> {//更多
                if (TouchUtil.isFastClick()) return
                showMoreBtn()
            }
            R.id.iv_task -> {//任务
                if (TouchUtil.isFastClick()) return
                Navigator.navToTaskCenter(context)
            }
            R.id.iv_p2p_message -> {//消息
                if (TouchUtil.isFastClick()) return
                AppApi.uploadBehavior("", null, "", *arrayOf("",
                    if (mTvMessageCount?.visibility == View.VISIBLE){""} else{""},
                    if (mTvMessageCount?.visibility == View.VISIBLE){mTvMessageCount?.text?.toString()} else{""}))
                RoomDataCenter.instance.controller.showMessage()
            }
            R.id.iv_send_emoji -> {//表情
                if (TouchUtil.isFastClick()) return
                RoomDataCenter.instance.controller.showRoomEmojiDialog()
            }
            R.id.iv_send_gift -> {//发送礼物
                if (TouchUtil.isFastClick()) return
                hideTip()
                // The flag is cleared before the gift view is requested, so the panel opens from a
                // known-hidden state.
                RoomDataCenter.instance.giftDialogVisibility = false
                RoomDataCenter.instance.controller.showGiftView("", "", "")
                // With lotteryGuide on, a blank per-user sendedGift entry in MMKV marks a user who
                // has not sent a gift yet. That user gets the behavior() report, and everyone else
                // gets the uploadBehavior call.
                if (RoomDataCenter.instance.lotteryGuide) {
                    val decodePrimitive = MMKVUtil.instance.decodePrimitive("sendedGift${UserAccountProvider.instance().userId}", String::class.java) as String?
                    if ((decodePrimitive ?: "").isBlank()) {
                        behavior("", true, "", "")
                    } else {
                        AppApi.uploadBehavior("", null, "", "", null, null, RoomDataCenter.instance.roomInfo?.roomId)
                    }
                } else {
                    AppApi.uploadBehavior("", null, "", "", null, null, RoomDataCenter.instance.roomInfo?.roomId)
                }
            }
            R.id.iv_send_image -> {//选择图片
                if (TouchUtil.isFastClick()) return
                showSelectImage()
            }
            R.id.iv_send_text, R.id.iv_send_text_normal -> {//写评论
                if (TouchUtil.isFastClick()) return
                showSendInputBar()

                // Both room types record a behavior upload, and only public rooms also send the
                // chatroom_im_In_The_Hill track event.
                if (RoomDataCenter.instance.isPublicRoom) {
                    AppApi.uploadBehavior("", null, "", "", null, null, RoomDataCenter.instance.roomInfo?.roomId)
                    track("chatroom_im_In_The_Hill")//公聊房输入框
                } else {
                    AppApi.uploadBehavior("", null, "", "", null, null, RoomDataCenter.instance.roomInfo?.roomId)
                }
            }
        }
    }

    /**
     * Releases what init and changeLayout registered and stops animations, so a detached bar
     * receives no more callbacks and keeps no animator running.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Observers are removed only when no room id is set or the id still matches
        // AppApplication.currentRoomId. When a different room is current, the registrations are
        // left as they are.
        if (RoomDataCenter.instance.roomId.isNullOrBlank() || RoomDataCenter.instance.roomId == AppApplication.currentRoomId) {
            RoomDataObserver.instance.apply {
                registerApplySeatDataObserver(this@RoomActionBarView,false)
                registerRoomActionBarObserver(this@RoomActionBarView, false)
                registerRoomThemeUpdateListener(this@RoomActionBarView, false)
                registerRoomSkinListener(this@RoomActionBarView, false)
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Clearing the flag together with the animator lets a reattached view start the pulse
        // again.
        isGiftAnimStart = false
        giftAnim?.cancel()
        giftAnim = null
        svgaFeatureTaskForSendGiftBtn.cancel()
        svgaFeatureTaskForGameBtn.cancel()

        //page will disappear
        roomPkInvitePop = null
    }

    /**
     * The flag is persisted before the dot is shown, so a later setInteractionRedVisibility(false)
     * still keeps the dot visible while this flag is true.
     */
    override fun applySeatUserAdd() {
        MMKVUtil.instance.encodePrimitive("showApplySeatRed", true)
        setInteractionRedVisibility(true)
    }

    /**
     * Uses the mute value passed in rather than isLocalMute(), and updates both mic buttons
     * because only one of them exists in any given layout.
     */
    override fun onMeMicStateChange(mute: Boolean) {
        DebugLog.e("", "_")
        DebugLog.e("", "_")
        DebugLog.e("", "RoomActionBarView : onMeMicStateChange --> mute = $mute")
        mIvMicState?.apply {
            if (micOpen.isBlank() || micClose.isBlank()) {
                setImageResource(getMicRes(mute))
            } else {
                if (mute) {
                    with(this, micClose)
                } else {
                    with(this, micOpen)
                }
            }
        }
        mIvMicStateAudience?.apply {
            if (micOpen.isBlank() || micClose.isBlank()) {
                setImageResource(getMicRes(mute))
            } else {
                if (mute) {
                    with(this, micClose)
                } else {
                    with(this, micOpen)
                }
            }
        }
    }

    /**
     * Role changes swap the whole layout, for example audience to admin, so the children are
     * dropped and rebuilt, with theme and mic state reapplied by changeLayout.
     */
    override fun onRoleChange() {
        removeAllViews()
        changeLayout()
    }

    @Subscribe
    fun onEvent(event: EventShowGameDialog) {
        showGamaDialog()
    }

    /**
     * Reads the skin list cached in MMKV under room_skin_content. With no skin id or no cached
     * JSON, only the gift button is reset and the other icons keep their current state.
     */
    override fun onSkinUpdate() {
        val json = MMKVUtil.instance.decodePrimitive("room_skin_content", String::class.java) as String? ?: ""
        if (RoomDataCenter.instance.roomSkinId.isNullOrBlank() || json.isBlank()) {
            setSendGiftSvg("")
            return
        }
        try {
            // A TypeToken is needed so Gson produces a List of RoomSkinEntity rather than a list
            // of maps.
            val fromJson = GsonManager.getDefaultGson().fromJson<List<RoomSkinEntity>>(json, object : TypeToken<List<RoomSkinEntity>>() {}.type)
            if (fromJson?.isNotEmpty() == true) {
                for (skin in fromJson) {
                    // Every entry whose topicSkinId matches is applied in list order, so with
                    // duplicates the last match wins. Blank fields keep the current image, except
                    // that the gift is always passed to setSendGiftSvg.
                    if (skin?.topicSkinId == RoomDataCenter.instance.roomSkinId) {
                        if (!(skin?.themeSend ?: "").isBlank()) {
                            with(mIvSendText, skin?.themeSend)
                        }
                        if (!(skin?.themeEmoji ?: "").isBlank()) {
                            with(mIvSendEmoji, skin?.themeEmoji)
                        }
                        if (!(skin?.themeGame ?: "").isBlank()) {
                            setGameBtnSvgaFromUrl(skin?.themeGame ?: "")
                        }
                        if (!(skin?.themeMore ?: "").isBlank()) {
                            with(mIvMore, skin?.themeMore)
                        }
                        if (!(skin?.themeMessage ?: "").isBlank()) {
                            with(mIvMessage, skin?.themeMessage)
                        }
                        setSendGiftSvg(skin?.themeGift ?: "")
                        // The URLs are stored in fields so that showMicState and
                        // onMeMicStateChange can reuse them on later mute changes.
                        micOpen = skin?.themeMicOpen ?: ""
                        micClose = skin?.themeMicClose ?: ""
                        // Only the admin mic button is refreshed here. The audience button picks
                        // up the new URLs on its next showMicState or onMeMicStateChange call.
                        mIvMicState?.apply {
                            if (isLocalMute()) {
                                with(this, micClose)
                            } else {
                                with(this, micOpen)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {}

    }

    /**
     * Shows or hides the admin interaction dot. Hiding is refused while any of the three persisted
     * red-dot flags is still true.
     */
    override fun setInteractionRedVisibility(visible: Boolean) {
        // The behavior report fires when the dot is being turned on and it was not already
        // visible, or when the dot is missing from the layout. Repeated calls with true therefore
        // report once while the dot stays visible.
        if ((mInteractionRedDot == null || mInteractionRedDot?.visibility != View.VISIBLE) && visible) {
            behavior("", false, "")
        }
        mInteractionRedDot?.apply {
            if (visible) {
                this.visible()
            } else {
                // The dot is hidden only when the theme, apply-seat and R2R invite flags are all
                // false. Any single true flag keeps it visible.
                if (MMKVUtil.instance.decodePrimitive("showRoomThemeGetRed", Boolean::class.java) as Boolean ||
                        MMKVUtil.instance.decodePrimitive("showApplySeatRed", Boolean::class.java) as Boolean ||
                        MMKVUtil.instance.decodePrimitive("showRoomR2RInvite", Boolean::class.java) as Boolean) {
                    this.visible()
                } else {
                    gone()
                }
            }
        }
    }

    /**
     * The invite pop is anchored to the game button, so it is shown only while that button is
     * visible and the room is not being destroyed.
     */
    override fun showPkBeInvitedPop(pkInviteData: PkInviteData) {
        mIvGame?.let {
            if (it.isVisible()) {
                if (!RoomDataCenter.instance.isNotDestroy) {
                    return
                }
                // Any earlier invite pop is dismissed first, so a new invite replaces the old one
                // instead of stacking on it.
                roomPkInvitePop?.popupWindow?.dismiss()
                RoomDataCenter.instance.controller.mContext?.get()?.let {
                    NativeDataHolder.saveData(RoomPkInvitePop.data, pkInviteData.toJson())
                    roomPkInvitePop = RoomPkInvitePop(it)
                    // Centered horizontally on the game button with offsets of 40dp and -10dp.
                    roomPkInvitePop?.showBashOfAnchor(mIvGame, CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI), 40.getDpInt(), -10.getDpInt())
                }
            }
        }
    }

    /**
     * Shown only when lotteryGuide is on and the per-user sendedGift entry is blank. The pop waits
     * for the gift button's next layout pass before anchoring to it.
     */
    override fun showSendGiftGuidePop() {
        if (RoomDataCenter.instance.lotteryGuide) {
            var json = MMKVUtil.instance.decodePrimitive("sendedGift${UserAccountProvider.instance().userId}", String::class.java) as String? ?: ""
            if (json.isBlank()) {
                mIvSendGift?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        mIvSendGift?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        try {
                            // Uses the same placement as showTip, mirrored for RTL, and sends a
                            // behavior report once the pop has been shown. Any exception leaves no
                            // pop.
                            NativeDataHolder.saveData("sendGiftGuide", this@RoomActionBarView.context.resources.getString(R.string.tip_send_gift))
                            giftTipChuanYinPop = SendGiftGuideTipPop(context)
                            giftTipChuanYinPop?.popupWindow?.isOutsideTouchable = false
                            giftTipChuanYinPop?.popupWindow?.isTouchable = false
                            giftTipChuanYinPop?.showBashOfAnchor(mIvSendGift, CommonPopupWindow.LayoutGravity((if (ViewUtil.isRtl()) CommonPopupWindow.LayoutGravity.ALIGN_LEFT else CommonPopupWindow.LayoutGravity.ALIGN_RIGHT) or CommonPopupWindow.LayoutGravity.TO_ABOVE), (if (ViewUtil.isRtl()) -1 else 1) *  13.getDp().int(), -2.getDp().int())
                            behavior("", false, "", "")
                        } catch (e: Exception) { }
                    }
                })
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventP2PMsgNum) {
        updateMessageCount()
    }

    /**
     * The unread count is capped for display. For example, 150 shows "99+" and 5 shows "5". At
     * zero, both the badge and the message button are hidden.
     */
    private fun updateMessageCount() {
        mTvMessageCount?.apply {
            if (CommonInfoProvider.getUnreadP2PCount() > 0) {
                this@apply.text = if (CommonInfoProvider.getUnreadP2PCount() > 99) {
                    "99+"
                } else {
                    "${CommonInfoProvider.getUnreadP2PCount()}"
                }
                // The behavior upload fires only when the badge goes from GONE to visible, not on
                // every count change.
                if (visibility == View.GONE) {
                    AppApi.uploadBehavior("", null, "", "", "")
                }
                mIvMessage?.visible()
                visibility = View.VISIBLE
            } else {
                mIvMessage?.gone()
                visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRoomGiftShowAnim) {
        if (event.show) {
            // A repeated show event is ignored while a pulse is running, so only one AnimatorSet
            // exists at a time.
            if (isGiftAnimStart) {
                return
            }
            giftAnim = AnimatorSet()
            // Both axes scale 1.0 → 0.8 → 1.0 over 800 ms and repeat forever, so the button keeps
            // pulsing until a hide event or a detach.
            giftAnim?.playTogether(ObjectAnimator.ofFloat(mIvSendGift, "scaleX", 1.0f, 0.8f, 1.0f).apply {
                repeatCount = ValueAnimator.INFINITE
                duration = 800
            }, ObjectAnimator.ofFloat(mIvSendGift, "scaleY", 1.0f, 0.8f, 1.0f).apply {
                repeatCount = ValueAnimator.INFINITE
                duration = 800
            })
            giftAnim?.start()
            isGiftAnimStart = true
        } else {
            // After cancelling, the scale is reset to 1.0 explicitly, because cancel leaves the
            // button at whatever scale it had reached.
            isGiftAnimStart = false
            giftAnim?.cancel()
            giftAnim = null
            mIvSendGift?.scaleX = 1.0f
            mIvSendGift?.scaleY = 1.0f
        }
    }

    override fun onThemeUpdate() {
        initTheme()
    }

    /**
     * Public entry for a full rebuild. It does the same work as onRoleChange, so callers can
     * refresh the bar after room state changes.
     */
    fun refreshLayout() {
        removeAllViews()
        changeLayout()
    }
}
