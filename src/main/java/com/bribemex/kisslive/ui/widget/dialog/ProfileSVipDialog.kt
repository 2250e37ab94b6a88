/*
 * Shows a bottom-sheet profile card for one chat-room user, whose id comes from the USER_ID
 * argument. init draws whatever the room member cache already holds, so the card has content at
 * once. loadData then fetches the server profile, and bindData compares it field by field with the
 * cache, writing back changed values and redrawing only those parts. Most visuals pick one
 * resource set when svipLevel is above zero and another when it is not. Moderator controls (kick,
 * mute, invite to mic, role changes) are built in setInfo and setRole and pass confirmed actions
 * to the room controller through callback objects that receive this dialog, while EventBus
 * registration in init and removal in onDetach keep the follow and club buttons current.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventInviteClubReply
import com.bribemex.kisslive.eventbus.EventKickRoom
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespRoomUserManagerText
import com.bribemex.kisslive.net.bean.resp.RespSelectUserInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.control.RoomController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.CPUserInfo
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.adapter.MedalLittleListAdapter
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.dialog_profile_s_vip.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_profile_s_vip)
class ProfileSVipDialog : BaseBottomAnimTransparentDialog() {
    /**
     * The last admin flag passed to setRole; the club-invite reply handler reuses it so that only
     * the member flag changes.
     */
    private var isAdmin = false
    /**
     * True when the shown user is the room's managerUserId; init uses it to keep admin controls
     * off the owner's card.
     */
    private var isCreator = false
    /**
     * Stays empty until init reads the argument; init dismisses the card when it is still empty.
     */
    internal var userId = ""
    /**
     * Filled from the server response; used as the name in the unfollow dialog, the follow call
     * and the add-admin confirmation text.
     */
    private var nickName = ""
    /**
     * Avatar URL, taken first from the cache and replaced by the server value when they differ;
     * setAvatarDress reloads the head from it and the unfollow dialog shows it.
     */
    private var cacheHeadImg = ""
    /**
     * True only when the server's shieldStatus is exactly "1"; passed to the controller by
     * showShield.
     */
    private var shieldStatus = false
    /**
     * Replaced in setInfo with the seat number RoomDataCenter reports for this user; the
     * mic-unmute action passes it to seatMute.
     */
    internal var seatNum = -99
    /**
     * Null until the server responds; kept so that later redraws of the follow and friend buttons
     * (event or delete) pick the same icon set, with null counted as 0.
     */
    private var tempSVipLevel: Int? = null

    /**
     * Starts as a no-op task so cancel() can be called before any decode has begun; each
     * setAvatarDress load replaces it and onDestroyView cancels it.
     */
    private var svgaFeatureTask: ISVGAFeatureTask = SVGAFeatureTaskNilObject()

    /**
     * Looked up on every access instead of being stored, so it always reflects RoomDataCenter's
     * current controller.
     */
    internal val controller: RoomController
        get() = RoomDataCenter.instance.controller

    /**
     * Runs in a fixed order: leave-mic visibility, role checks and the control panel first, then
     * the empty-id guard, EventBus registration, the cached render, click wiring, and finally the
     * server request.
     */
    override fun init() {
        userId = arguments?.getString("USER_ID") ?: ""
        // The leave-mic button appears only on your own card and only while you are on a seat;
        // bindData later attaches its click handler under the same condition.
        if(userId==UserAccountProvider.instance().userId&&RoomDataCenter.instance.isMeOnSeat){
            leaveMicTv?.visible()
        }else{
            leaveMicTv?.gone()
        }
        isCreator = userId == RoomDataCenter.instance.roomInfo?.managerUserId
        // Controls show only for a room admin looking at someone else who is not the owner; e.g.
        // an admin opening their own card or the owner's card gets false.
        val showControl = RoomDataCenter.instance.isRoomAdmin&&!isCreator&&this.userId!=UserAccountProvider.instance().userId
        setInfo(showControl)
        // The browse event is recorded only outside the public room.
        if (!RoomDataCenter.instance.isPublicRoom) {
            AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "浏览", "", userId)
        }
        // Without a context or user id the card toasts a network error and closes; registration,
        // the cache render and the server request below are all skipped.
        if (context == null || userId.isEmpty()) {
            toast(R.string.net_error)
            dismissAllowingStateLoss()
            return
        }
        // EventBus rejects a second registration of the same subscriber, hence the isRegistered
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The cached member lets the card show name, badges and dress before the network answers;
        // bindData compares against this same cache entry.
        val member =
            RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)

        if(member!=null){
            cacheHeadImg = member.headImg ?: ""
            nickNameTv?.setName(
                member.nickName,
                member.svipLevel,
                member.nobility,
                Color.parseColor(if (member.svipLevel > 0) "#FFFFFF" else "#222426")
            )

            // Sex and age show only when both are cached; a non-numeric age string becomes 0.
            if((member.gender!=null)&&(member.age!=null)) {
                sexAgeView?.setSexAndAge(member.gender, member.age?.toIntOrNull() ?: 0)
                sexAgeView?.visible()
            }

            // Done before the server response so that badges show straight away; bindData redraws
            // a badge only when the server value differs.
            setNobility(member.nobility)
            setVip(member.vipLevel)
            charmView?.setLevel(member.receiveLevel)
            avatar?.updateAvatar(cacheHeadImg, "_300x300_150_100")
            // 这里本地有缓存数据就先显示缓存数据
            setTheme(member.svipLevel, member.profileBackground ?: "")
            setOtherUi(
                member.profileBackground,
                member.svipLevel,
                member.nobility,
                member.profileForeground, member.headDressAnimationUrl, member.headDressImageUrl, member.nickName
            )
            // The name backdrop belongs only to the svip look.
            if(member.svipLevel > 0){
                name_bg?.visible()
            } else {
                name_bg?.gone()
            }
        }
        shieldIv?.setOnClickListener { showShield() }
        reportIv?.setOnClickListener { showReport() }
        // Tapping the outer area closes the card.
        rootView?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // On your own card every social and moderation action is hidden, whatever the cache or
        // server later says.
        if (userId == UserAccountProvider.instance().userId) {
            shieldIv?.gone()
            reportIv?.gone()
            atIv?.gone()
            p2pLay?.gone()
            followLay?.gone()
            friendsLay?.gone()
            transferLay?.gone()
        }
        // Called last so that all views and listeners above are ready before bindData runs.
        loadData()
    }

    /**
     * Shows the loading animation, then asks for the user's room profile. The subscription is
     * bound to this fragment's lifecycle through AutoDispose, so a reply that arrives after
     * destruction is dropped. On success the response is bound and the loader hidden; an API or
     * network error toasts and closes the card, since it has nothing to show.
     */
    private fun loadData() {
        showLoading()
        ChatRoomApi.queryUserInfo(
            userId,
            RoomDataCenter.instance.roomId
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.lifecycle)))
            .subscribe(object : DefaultSubscriber<RespSelectUserInfo>() {
                override fun onSuccess(info: RespSelectUserInfo?) {
                    DebugLog.e("UWKINFCLNQIS","_")
                    DebugLog.e("UWKINFCLNQIS","调用 [chatRoom/selectUserInfo] 接口 --> success")
                    // Per-field logging runs only when the debug log switch is on and a body came
                    // back.
                    if (DebugLog.logIsOpen && info!=null){
                        DebugLog.e("UWKINFCLNQIS","userId: ${info.userInfo?.userId}")
                        DebugLog.e("UWKINFCLNQIS","nickName: ${info.userInfo?.nickName}")
                        DebugLog.e("UWKINFCLNQIS","userLabelImageUrl: ${info.userLabelImageUrl}")
                        DebugLog.e("UWKINFCLNQIS","_")
                        DebugLog.e("UWKINFCLNQIS","_")
                    }
                    // bindData returns early on a null body, so a null response still clears the
                    // loader but leaves the cached render in place.
                    bindData(info)
                    hideLoading()
                }

                override fun onApiError(
                    errCode: Int,
                    errMessage: String?,
                    errData: Any?
                ) {
                    toast(errMessage)

                    hideLoading()
                    dismissAllowingStateLoss()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)

                    hideLoading()
                    dismissAllowingStateLoss()
                }
            })
    }


    /**
     * Takes one of two paths. With a cached member it updates only the parts whose server value
     * differs and writes those values back into the shared cache. Without one it renders
     * everything from the response. Both paths then wire the shared buttons, the role badge, the
     * medals and message-mute state from the same response.
     */
    private fun bindData(info: RespSelectUserInfo?) {

        if (info == null) {
            return
        }

        // The CP avatar is sized from avatarLayout's width, so it must wait until that view has
        // been measured.
        if(info.cpUserInfo != null){
            DebugLog.e("NSKUSITHOYNYZ","_")
            DebugLog.e("NSKUSITHOYNYZ","信息面板 显示 CP好友头像 --> $seatNum , CP好友ID = ${info.cpUserInfo?.userId}")
            DebugLog.e("NSKUSITHOYNYZ","avatarLayout.width = ${avatarLayout.width}")
            cpAvatar.visible()
            // A height of zero means avatarLayout has not been laid out yet, so sizing waits for
            // the first global layout pass.
            if(!((avatarLayout.height == 0)||(avatarLayout.height == 0))) {
                initCPUserView(info.cpUserInfo!!)
            }else{
                val vto = avatarLayout.viewTreeObserver
                // The listener removes itself in finally, so it runs once even when initCPUserView
                // throws.
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        try {
                            initCPUserView(info.cpUserInfo!!)
                        } catch (e: Exception) {

                        } finally {
                            try {
                                avatarLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            } catch (e: Exception) {
                            }
                        }
                    }
                })
            }
        } else {
            DebugLog.e("NSKUSITHOYNYZ","_")
            DebugLog.e("NSKUSITHOYNYZ","信息面板 不显示 CP好友头像 --> $seatNum")
            cpAvatar.gone()
        }
        userLabelView?.apply {
            // A null or empty label URL hides the label view.
            if(info.userLabelImageUrl == null || info.userLabelImageUrl!!.isEmpty()){
                gone()
            }else{
                visible()
                loadUrlWithNoPlaceHolder(info.userLabelImageUrl)
            }
        }
        // Kept for later button redraws that happen after this response.
        tempSVipLevel = info.svipLevel
        val member = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)
        if(member!=null){
            // The background level of the id badge is copied into the cache without a redraw here;
            // idTv below reads it straight from the response.
            info.userInfo?.let {
                member.identityIdBackGroundLevel = it.identityIdBackGroundLevel
            }
            // A changed svip level switches the whole icon theme; from here on member.svipLevel
            // equals info.svipLevel, so the svip terms in the checks below are always true.
            if(!(member.svipLevel == info.svipLevel)){
                member.svipLevel = info.svipLevel
                // 会员等级不一样 背景肯定对不起来，重新设置一下
                setTheme(info.svipLevel, info.headDress?.profileBackground ?: "")
            }
            // Since the level was synced above, only a different background URL reaches
            // setDialogBg here.
            if(!((member.profileBackground == info.headDress?.profileBackground) && (member.svipLevel == info.svipLevel))){
                member.profileBackground = info.headDress?.profileBackground ?: ""
                // 背景需要动态改变
                setDialogBg(info.headDress?.profileBackground ?: "", info.svipLevel)
            }
            // A different foreground, headdress animation, headdress image or nickname redraws the
            // avatar block. The nickname is written to the cache here too, so the name check
            // further down is then triggered only by a nobility change.
            if(!((member.profileForeground == info.headDress?.profileForeground) &&
                        (member.headDressAnimationUrl == info.headDress?.headerDressAnimationUrl) &&
                        (member.headDressImageUrl == info.headDress?.headerDressImageUrl) &&
                        (member.nickName == info.userInfo?.nickName) && (member.svipLevel == info.svipLevel))){
                member.profileForeground = info.headDress?.profileForeground
                member.headDressAnimationUrl = info.headDress?.headerDressAnimationUrl
                member.headDressImageUrl = info.headDress?.headerDressImageUrl
                member.nickName = info.userInfo?.nickName
                // 昵称需要动态改变 Foreground 数据不做过滤
                setAvatarLay(info.headDress?.profileForeground,
                    info.headDress?.headerDressAnimationUrl,
                    info.headDress?.headerDressImageUrl,
                    info.userInfo?.nickName, info.svipLevel)
            }
            // A new head image first clears the pending image load on the head view so the old
            // picture cannot land after the new one.
            if (!(member.headImg == info.userInfo?.headImg)) {
                member.headImg = info.userInfo?.headImg
                cacheHeadImg = info.userInfo?.headImg ?: ""
                avatar?.headView?.let { clear(it) }
                avatar?.updateAvatar(cacheHeadImg, "_300x300_150_100")
            }
            if(!((member.nickName == info.userInfo?.nickName) && (member.svipLevel == info.svipLevel) &&
                        (member.nobility == info.userInfo?.nobility))){
                member.nickName = info.userInfo?.nickName
                member.nobility = info.userInfo?.nobility ?: 0
                nickNameTv?.setName(info.userInfo?.nickName, info.svipLevel, info.userInfo?.nobility ?: 0,
                    Color.parseColor(if (info.svipLevel > 0) "#FFFFFF" else "#222426"))
            }
            // Always redrawn, with a smaller 9f text when both svip and identityIdLevel are above
            // zero; e.g. svip 2 with level 0 gives 11f.
            idTv?.set(
                info.userInfo?.identityId ?: "", info.userInfo?.identityIdLevel, info.svipLevel,
                info.userInfo?.identityIdBackGroundLevel ?: 0,
                if (info.svipLevel > 0 && (info.userInfo?.identityIdLevel ?: 0) > 0) 9.0f else 11.0f
            )
            // The cached age is text, so the server Int is compared as a string; a null age turns
            // into "null" both in the check and in what is stored.
            if((member.gender != info.userInfo?.sex) || (member.age != info.userInfo?.age.toString())){
                member.gender = info.userInfo?.sex
                member.age = info.userInfo?.age.toString()
                sexAgeView?.setSexAndAge(info.userInfo?.sex, info.userInfo?.age)
                sexAgeView?.visible()
            }
            // A different cost level is stored as text in member.vip before the vip badge is
            // redrawn.
            if(!(member.vipLevel == info.userInfo?.costLevel)){
                member.vip = info.userInfo?.costLevel.toString()
                setVip(info.userInfo?.costLevel)
            }
            if(!(member.nobility == info.userInfo?.nobility)){
                member.nobility = info.userInfo?.nobility ?: 0
                setNobility(info.userInfo?.nobility)
            }
            // A null receive level is cached as 0.
            if(!(member.receiveLevel == info.userInfo?.receiveLevel)){
                member.receiveLevel = info.userInfo?.receiveLevel ?: 0
                charmView?.setLevel(member.receiveLevel)
            }
            // 仅仅更新控件数据
            setOtherUi(member.profileBackground, member.svipLevel, member.nobility, member.profileForeground, member.headDressAnimationUrl, member.headDressImageUrl, member.nickName)
        } else {
            cacheHeadImg = info.userInfo.headImg ?: ""
            // Without a cache entry the theme, name, id, age and badges all come from the
            // response.
            setTheme(info.svipLevel, info.headDress?.profileBackground ?: "")
            // 没有缓存数据就进行重设
            if (info.svipLevel > 0) {
                setOtherUi(
                    info.headDress?.profileBackground,
                    info.svipLevel,
                    info.userInfo?.nobility,
                    info.headDress?.profileForeground,
                    info.headDress?.headerDressAnimationUrl,
                    info.headDress?.headerDressImageUrl, info.userInfo?.nickName
                )
            } else {
                avatar?.headView?.let { clear(it) }
                avatar?.updateAvatar(info.userInfo?.headImg, "_300x300_150_100")
            }
            nickNameTv?.setName(info.userInfo?.nickName, info.svipLevel, info.userInfo?.nobility ?: 0,
                Color.parseColor(if (info.svipLevel > 0) "#FFFFFF" else "#222426"))
            idTv?.set(
                info.userInfo?.identityId ?: "", info.userInfo?.identityIdLevel, info.svipLevel, info.userInfo?.identityIdBackGroundLevel ?: 0,
                if (info.svipLevel > 0 && (info.userInfo?.identityIdLevel ?: 0) > 0) 9.0f else 11.0f
            )
            sexAgeView?.setSexAndAge(info.userInfo?.sex, info.userInfo?.age)
            sexAgeView?.visible()
            setVip(info.userInfo?.costLevel)
            setNobility(info.userInfo?.nobility)
            charmView?.setLevel(info.userInfo?.receiveLevel)
        }
        // Anything other than the exact string "1", including null or blank, counts as not
        // shielded.
        shieldStatus = info.shieldStatus.isNullOrBlank().not() && info.shieldStatus == "1"
        // Closes the card before opening the full profile, then records the tap against the public
        // room or the chat room.
        avatarClickView?.setOnClickListener {
            dismissAllowingStateLoss()
            Navigator.navToProfile(context, info.userInfo?.userId)
            track("user_avatar_card_click")
            if (RoomDataCenter.instance.isPublicRoom) {
                AppApi.uploadBehavior("聊天大厅", null, "点击", "小名片头像", info.userInfo?.userId)
            } else {
                AppApi.uploadBehavior("聊天室页面", null, "点击", "小名片头像", info.userInfo?.userId)
            }
        }
        hometownCountryView?.setData(
            info.userInfo?.hometownCircularIcon,
            info.userInfo?.hometownAbbreviation,
            Color.parseColor("#FFFFFF")
        )
        atIv?.setOnClickListener {
            // Prefills the chat input with the displayed name and this user's id, then closes the
            // card.
            controller.showInput(nickNameTv?.getText().toString(), userId)
            if (RoomDataCenter.instance.isPublicRoom) {
                AppApi.uploadBehavior("聊天大厅", null, "点击", "（@）他", "发送", null, userId)
            } else {
                AppApi.uploadBehavior(
                    "聊天室页面",
                    null,
                    "点击",
                    "（@）他",
                    "发送",
                    null,
                    RoomDataCenter.instance.roomInfo?.roomId
                )
            }
            dismissAllowingStateLoss()
        }
        // The server identity id goes to the system clipboard; any failure is swallowed, so no
        // toast appears then.
        copyBtn?.setOnClickListener {
            try {
                val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("Label", info.userInfo?.identityId))
                toast(R.string.copy_success)
            } catch (e: Exception) {
            }
        }
        // Stored before the follow and friend buttons are built because their dialogs read it.
        nickName = info.userInfo?.nickName ?: ""
        // 关注
        setAttention(userId, info.isAttention, info.svipLevel)
        // 好友
        setFriend(userId, info.isFriend, info.svipLevel)
        // 礼物
        sendGiftsLay?.setOnClickListener {
            // Does nothing when the response has no userInfo.
            info.userInfo?.let { showGift(it) }
        }
        // 私聊
        if (userId != UserAccountProvider.instance()
                .userId && info.msgBtn == "1" && !RoomDataCenter.instance.isPublicRoom
        ) {
            p2pLay?.visible()
            p2pLay?.setOnClickListener {
                controller.showMessage(userId)
                behavior("聊天室页面", true, "用户资料", "私信", userId)
                dismissAllowingStateLoss()
            }
        } else {
            p2pLay?.gone()
        }
        // 下麦 ： 只显示在麦上用戶的信息面板中
        if(userId == UserAccountProvider.instance().userId && RoomDataCenter.instance.isMeOnSeat){
            leaveMicTv?.let {
                behavior("聊天室页面", false, "下麦")
                it.setOnClickListener {
                    // With beckoning open, and unless the user has ticked "no longer" before, a
                    // confirm dialog is shown instead of leaving. The actual leave then happens in
                    // ProfileSVipDialogCancelMicCallback.
                    if(RoomDataCenter.instance.beckoningIsOpen()){
                        // A stored true means the user asked not to see the confirmation again;
                        // null or false still shows it.
                        val mute = MMKVUtil.getInstance().decodePrimitive("leave_seat_beckoning_clear_tip_single", Boolean::class.java)
                        if(!(mute != null && mute == true)) {
                            RoomDataCenter.instance.controller.leaveSeatClearBeckoningTip(ProfileSVipDialogCancelMicCallback(this), object :CommonDialog.CancelCallback{
                                override fun onCancel() {

                                }
                            }, object : CommonDialog.NoLongerCallback{
                                override fun onNoLonger() {
                                    // Stores the opt-out under the same key the check above reads.
                                    MMKVUtil.getInstance().encodePrimitive("leave_seat_beckoning_clear_tip_single", true)
                                }
                            })
                            return@setOnClickListener
                        }
                    }
                    // Reached when the feature is off or the tip has been muted: leaves the seat
                    // directly and closes the card.
                    controller.cancelMic(null)
                    behavior("聊天室页面", true, "下麦")
                    dismissAllowingStateLoss()
                }
            }
        }
        // 房主/管理员
        setRole(info.isAdmin == 1, info.isJoinClub == "1")
        officialView?.set(info.userInfo?.officialEntity)
        // A null or empty medal list hides the row.
        if(info.userInfo?.medals == null || info.userInfo?.medals!!.isEmpty()) {
            medalRecycler?.gone()
        } else {
            medalRecycler?.visible()
            // Fewer than five medals are padded in place on the response list with placeholder
            // entries, then the first five are taken; e.g. 2 medals gain 3 placeholders, and 7
            // medals show only the first 5.
            if(info.userInfo?.medals!!.size < 5){
                val size = 5 - info.userInfo?.medals!!.size
                for(index in 0 until size){
                    val mdl = MedalEntity()
                    mdl.placeholder = true
                    info.userInfo?.medals!!.add(mdl)
                }
            }
            medalRecycler?.apply {
                val tmp = info.userInfo?.medals!!.take(5)
                val isRtl = ViewUtil.isRtl()
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = MedalLittleListAdapter(tmp)
                // The decoration is told the layout direction so spacing follows right-to-left
                // layouts.
                addItemDecoration(ProfileSVipDialogItemDecoration(isRtl))
            }
        }
        // Only a textSendingStatus of 2 shows the message control as muted.
        setMessageMute(info.textSendingStatus == 2)
    }

    /**
     * Another part of the app changed the follow state; only events for this card's user redraw
     * the button, using the stored svip level.
     */
    @Subscribe
    fun onEvent(event: EventAttentionStatus) {
        try {
            if (event.userId == userId) {
                setAttention(userId, event.isAttention, tempSVipLevel)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only an inviteStatus of "1" counts as joined; the admin flag keeps its last value.
     */
    @Subscribe
    fun onEvent(event: EventInviteClubReply) {
        try {
            if (event.userId == userId) {
                setRole(isAdmin, event.inviteStatus == "1")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hidden on your own card. A status of "1" means already friends and shows a delete action;
     * anything else, such as the "2" that deleteFriend passes, shows an add-friend action that
     * opens the request dialog.
     */
    private fun setFriend(userId: String, status: String?, sVipLevel: Int?) {
        if (userId == UserAccountProvider.instance().userId) {
            friendsLay?.gone()
        } else {
            friendsLay?.visible()
            val isFriend = status == "1"
            if (!isFriend) {
                // 不是我的好友,显示添加好友
                friendsLay?.setImage(
                    if ((sVipLevel ?: 0) > 0) R.mipmap.ic_profile_add_friend_s_vip else R.mipmap.ic_profile_friends_request,
                )
                friendsLay?.setText(context?.resources?.getString(R.string.friends_request))
                friendsLay?.setOnClickListener {
                    val dialog = RequestFriendsDialog()
                    val bundle = Bundle()
                    bundle.putString("userId", userId)
                    dialog.arguments = bundle
                    // The request dialog is shown on this card's child fragment manager, so it
                    // belongs to this card.
                    dialog.show(childFragmentManager, "requestFriends", activity)
                    if (RoomDataCenter.instance.isPublicRoom) {
                        AppApi.uploadBehavior("聊天大厅", "", "点击", "用户资料", "添加好友", "", userId)
                    } else {
                        AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "添加好友", "", userId)
                    }
                }
            } else {
                // 我的好友,显示删除好友
                friendsLay?.setImage(
                    if ((sVipLevel ?: 0) > 0) R.mipmap.ic_profile_friends_s_vip else R.mipmap.ic_profile_friends,
                )
                friendsLay?.setText(context?.resources?.getString(R.string.friends_delete))

                friendsLay?.setOnClickListener {
                    deleteFriend(userId)
                }
            }
        }
    }

    /**
     * Hidden on your own card. A status of "1" shows the following state, whose tap asks for
     * confirmation before unfollowing; any other value follows right away on tap.
     */
    private fun setAttention(userId: String, status: String?, sVipLevel: Int?) {
        if (userId == UserAccountProvider.instance().userId) {
            // 自己
            followLay?.gone()
        } else {
            followLay?.visible()
            val isAttention = status == "1"
            if (isAttention) {
                // 已关注
                followLay?.setImage(
                    if ((sVipLevel ?: 0) > 0) R.mipmap.ic_profile_un_follow_s_vip else R.mipmap.ic_profile_follow,
                )
                followLay?.setText(resources.getString(R.string.following))
                followLay?.setOnClickListener {
                    // The confirmation shows the cached avatar and nickname; the unfollow call
                    // runs only when the user confirms.
                    val dialog = UnfollowDialog()
                    val bundle = Bundle()
                    bundle.putString("avatar", cacheHeadImg)
                    bundle.putString("nick", nickName)
                    dialog.arguments = bundle
                    dialog.setUnfollowListener(object : UnfollowDialog.UnfollowListener {
                        override fun unfollow() {
                            controller.cancelAttention(userId)
                        }
                    })
                    dialog.show(childFragmentManager, "unfollow", activity)
                }
            } else {
                // 未关注
                followLay?.setImage(
                    if ((sVipLevel ?: 0) > 0) R.mipmap.ic_profile_follow_s_vip else R.mipmap.ic_profile_unfollow,
                )
                followLay?.setText(resources.getString(R.string.follow))
                followLay?.setOnClickListener {
                    // Follows without confirmation; the public room also sends an extra tracking
                    // event.
                    controller.doAttention(userId, nickName)
                    if (RoomDataCenter.instance.isPublicRoom) {
                        AppApi.uploadBehavior("聊天大厅", "", "点击", "用户资料", "关注", "", userId)
                        track("add_attention_In_The_Hill")
                    } else {
                        AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "关注", "", userId)
                    }
                }
            }
        }
    }

    /**
     * Shows the transfer button only when transfers are allowed globally and the target is someone
     * else. A tap is debounced, then the target's head, name and identity id are saved as JSON in
     * NativeDataHolder under TransferDialog.transferInfo before the transfer dialog opens.
     */
    private fun setTransfer(
        head: String,
        name: String,
        identityId: String,
        userId: String
    ) {
        if (CommonInfoProvider.transferPermissions && UserAccountProvider.instance().userId != userId) {
            transferLay?.let { view ->
                // 不能给自己转账
                view.setOnClickListener {
                    if(TouchUtil.isFastClick()){
                        return@setOnClickListener
                    }
                    // The transfer dialog is attached to the app's current activity, not to this
                    // card, and only while that activity has not been destroyed.
                    val fragmentActivity: FragmentActivity? = ActivityCollector.getCurrentActivity()
                    val checkActivityDestroy = AppUtil.checkActivityDestroy(fragmentActivity)
                    if (!checkActivityDestroy){
                        NativeDataHolder.saveData(TransferDialog.transferInfo,
                            toJson(TransferDialog.UserInfo(head,name,identityId,userId)))
                        TransferDialog().show(fragmentActivity!!.supportFragmentManager,"TransferDialog",fragmentActivity)
                    }
                }
                view.visible()
            }
        } else {
            transferLay?.gone()
        }
    }

    /**
     * The card closes first, then the controller shows the report screen for this user.
     */
    private fun showReport() {
        dismissAllowingStateLoss()
        controller.showReport(userId)
    }

    private fun showShield() {
        dismissAllowingStateLoss()
        // Passes the shield state parsed in bindData so the controller can show the matching
        // option.
        controller.showShield(userId, shieldStatus)
    }

    /**
     * Uses the id, name and head image from the server response rather than the cache.
     */
    private fun showGift(entity: UserEntity) {
        dismissAllowingStateLoss()
        controller.showGiftView(entity.userId, entity.nickName, entity.headImg)
        AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "发送礼物", "", userId)
    }

    /**
     * A null or zero level hides the vip badge.
     */
    private fun setVip(level: Int?) {
        if ((level ?: 0) > 0) {
            vipView?.visible()
            vipView?.setVipLevel(level)
        } else {
            vipView?.gone()
        }
    }

    /**
     * A level above zero shows the badge, opens a preview on tap and records a view event each
     * time it is set; a null or zero level hides it.
     */
    private fun setNobility(level: Int?) {
        if ((level ?: 0) > 0) {
            nobilityView?.visible()
            nobilityView?.setNobility(level, true)
            nobilityView?.setOnClickListener {
                try {
                    val dialog = NobilityPreviewDialog().apply {
                        arguments = Bundle().apply {
                            putInt("nobilityLevel", level ?: 0)
                        }
                    }
                    dialog.show(childFragmentManager, "nobilityPreview", activity)
                    behavior("聊天室页面", true, "爵位", UserAccountProvider.instance().userId)
                } catch (e: Exception) {
                    // A failure to open the preview is only printed and the card stays open.
                    e.printStackTrace()
                }
            }
            behavior("聊天室页面", false, "爵位", UserAccountProvider.instance().userId)
        } else {
            nobilityView?.gone()
        }
    }

    /**
     * Decides whether the moderation panel appears and which of its buttons show. The target's
     * state comes from the member cache, then the on-seat map, and finally a blank RoomUser
     * holding only the id, so mute and seat flags default to that blank user's values.
     */
    private fun setInfo(showControl: Boolean) {
        // The block is a lambda invoked at once, so it builds the fallback only when the cache has
        // no entry.
        val member = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId) ?: {
            val data = RoomDataCenter.instance.mOnSeatUsers[userId]
            data ?: RoomUser().apply {
                userId = this@ProfileSVipDialog.userId
            }
        }()
        seatNum = RoomDataCenter.instance.getUserOnSeatNum(userId)
        val normalMember = RoomMemberCache.instance.getNormalMember(RoomDataCenter.instance.roomId, userId)
        // The public room has no gifting.
        if (RoomDataCenter.instance.isPublicRoom) {
            sendGiftsLay?.gone()
        }
        // The panel shows for admins with controls, or for a game master outside the public room;
        // e.g. a game master in the public room without admin rights gets no panel.
        if (!showControl && !(UserAccountProvider.instance().isGm && !RoomDataCenter.instance.isPublicRoom)) {
            controlLay?.gone()
            return
        } else {
            controlLay?.visible()
        }
        // A text mute flag on either the room member or the normal member counts.
        val isMute = member.isMuted || (normalMember?.isMuted ?: false)
        val seatMute = RoomDataCenter.instance.isSeatMute(seatNum)
        // The mic counts as muted if the user is mic-muted, muted by an admin, or sits on a muted
        // seat.
        val isMicMute =
            member.isMicMuted || seatMute || member.isMutedByAdmin
        // 目标用户在麦上
        val isOnMic: Boolean = !(member.seat == null && RoomDataCenter.instance.mOnSeatUsers[userId] == null)

        DebugLog.e("UZTOQBIYQJDLN","_")
        DebugLog.e("UZTOQBIYQJDLN","_")
        DebugLog.e("UZTOQBIYQJDLN","打开用户的【信息面板】 --> userId: $userId , seatNum: $seatNum")
        DebugLog.e("UZTOQBIYQJDLN","isMicMuted (该用户是否被 禁麦) = ${member.isMicMuted}")
        DebugLog.e("UZTOQBIYQJDLN","isMute (该用户所在的麦位是否被 禁麦) = $seatMute")
        if (showControl) {
            controlMember?.visible()
        } else {
            controlMember?.gone()
        }
        // 显示踢人等操作
        if (showControl || (UserAccountProvider.instance().isGm && userId != UserAccountProvider.instance().userId)) {
            AppApi.uploadBehavior("聊天室页面", "", "浏览", "用户资料", "踢出房间", "", userId)
            controlKickOut?.visible()
            controlKickOut?.setOnClickListener {
                val texts =
                    arrayListOf(
                        resources.getString(R.string.kickout_1_day),
                        resources.getString(R.string.kickout_3_day),
                        resources.getString(R.string.kickout_7_day),
                        resources.getString(R.string.kickout_forever)
                    )
                // Each value pairs by index with the label at the same position in texts, and both
                // lists go to the time-select listener.
                val times = arrayListOf(1440, 4320, 10080, 5256000)
                if (texts.isNotEmpty()) {
                    DialogProvider.createFilterDialog(ProfileSVipDialogTimeSelectListener(times, texts, showControl, this), texts)
                        .show(childFragmentManager, "kickOut", activity)
                }
            }
        } else {
            // 隐藏踢人，因为是隐藏的，所以踢人和踢麦都不显示
            controlKickOut?.gone()
            // Without kick rights the whole panel is hidden, which also hides the kick-mic
            // control.
            controlLay?.gone()
        }

        controlKickMic?.let { view ->
            if (showControl && isOnMic) {
                if (!RoomDataCenter.instance.isPublicRoom) {
                    AppApi.uploadBehavior(
                        "聊天室页面",
                        "",
                        "浏览",
                        "用户资料",
                        "移除麦序",
                        "",
                        userId
                    )
                }
                view.setImageResource(R.mipmap.ic_profile_control_kick_mic)
                view.visible()
                view.setOnClickListener {
                    DialogProvider.showCommonDialog(
                        view.context?.getString(R.string.kick_mic_title),
                        view.context?.getString(R.string.kick_mic_tip),
                        view.context?.getString(R.string.ensure),
                        view.context?.getString(R.string.cancel),
                        ProfileSVipDialogRemoveMicCallback(this),
                        null
                    ).show(childFragmentManager, "kickMic", activity)
                }
            } else {
                view.gone()
            }
        }
        // 显示交互菜单
        if (showControl) {
            setMessageMute(isMute)
            setMicMute(isMicMute, isOnMic)
            setInviteMic(isOnMic)
        } else {
            // 隐藏部分交互菜单
            controlMuteMessage?.gone()
            controlMuteMic?.gone()
        }
    }

    /**
     * Makes the CP avatar a square half as wide as avatarLayout. Without a headdress it lowers the
     * avatar by half the gap between the full size and 70% of it; e.g. width 200 gives 100x100, 70
     * inner, offset 15, bottomMargin -15. With a headdress the margin is 0. Any exception, such as
     * params that are not margin params, is swallowed.
     */
    private fun initCPUserView(cpUserInfo: CPUserInfo) {
        try {
            val logIsOpen = DebugLog.logIsOpen
            val layoutParams = cpAvatar.layoutParams
            val params = (layoutParams as ViewGroup.MarginLayoutParams)
            params.width = (0.5f * avatarLayout.width).toInt()
            params.height = (0.5f * avatarLayout.width).toInt()
            if(!cpUserInfo.hasHeaderDress()) {
                val itemHeight = params.height * 0.7f
                val offset = (params.height - itemHeight.toInt()) / 2
                params.bottomMargin = -offset
                DebugLog.e("NSKUSITHOYNYZ","bottomMargin = ${params.bottomMargin}")
            }else{
                params.bottomMargin = 0
            }
            cpAvatar.visible()
            cpAvatar.updateAvatar(cpUserInfo.userHead,"")
            cpAvatar.updateBorder(cpUserInfo.userHeaderDressAnimationUrl,cpUserInfo.userHeaderDressImageUrl)
        } catch (e: Exception) {
        }
    }

    /**
     * When muted, a tap lifts the mute at once through the controller. When not muted, a tap first
     * asks for confirmation. Both callbacks are given the state the button showed when it was
     * drawn.
     */
    internal fun setMessageMute(muteState: Boolean) {
        controlMuteMessage?.let { view ->
            if (muteState) {
                // 解禁发言
                view.setImageResource(R.mipmap.ic_profile_control_mute_message_checked)
                controlMuteMessageTv?.setText(R.string.msg_banned)
                view.setOnClickListener {
                    controller.messageMute(
                        userId,
                        false,
                        ProfileSVipDialogMessageMuteToggle(this, muteState)
                    )
                }
            } else {
                // 禁止发言
                view.setImageResource(R.mipmap.ic_profile_control_mute_message)
                controlMuteMessageTv?.setText(R.string.mute_message_title)
                AppApi.uploadBehavior("聊天室页面", "", "浏览", "用户资料", "禁止发言", "", userId)
                view.setOnClickListener {
                    DialogProvider.showCommonDialog(
                        view.context?.getString(R.string.mute_message_title),
                        view.context?.getString(R.string.mute_message_tip),
                        view.context?.getString(R.string.ensure),
                        view.context?.getString(R.string.cancel),
                        ProfileSVipDialogMessageMuteCallback(this, muteState),
                        null
                    ).show(childFragmentManager, "muteMessage", activity)
                }
            }
        }
    }

    /**
     * Hidden when the target is off mic. When muted, a tap clears both the user's mic mute and the
     * mute on their seat; when unmuted, a tap asks for confirmation first. Both paths ignore fast
     * double taps.
     */
    internal fun setMicMute(muteState: Boolean, isOnMic: Boolean) {
        controlMuteMic?.let { view ->
            if (isOnMic) {
                view.visible()
                if (muteState) {
                    // 解禁麦克风
                    view.setImageResource(R.mipmap.ic_profile_control_mute_mic_checked)
                    controlMuteMicTv?.setText(R.string.mic_banned)
                    view.setOnClickListener {
                        if (SimpleFastDoubleClick.isFastDoubleClick()) {
                            return@setOnClickListener
                        }
                        DebugLog.e("UZTOQBIYQJDLN","_")
                        DebugLog.e("UZTOQBIYQJDLN","_")
                        DebugLog.e("UZTOQBIYQJDLN","【用户信息面板】 --> userId: $userId , seatNum: $seatNum")
                        DebugLog.e("UZTOQBIYQJDLN","对目标用户解除 【禁麦】 ， 对目标用户所在的麦位解除 【禁麦】")
                        controller.micMute(
                            userId,
                            false,
                            callback = ProfileSVipDialogMicMuteToggle(this, muteState, isOnMic)
                        )
                        // Uses the seat number found by setInfo when the card opened.
                        controller.seatMute(seatNum, false)
                    }
                } else {
                    // 禁止麦克风
                    view.setImageResource(R.mipmap.ic_profile_control_mute_mic)
                    controlMuteMicTv?.setText(R.string.mute_mic_title)
                    AppApi.uploadBehavior("聊天室页面", "", "浏览", "用户资料", "禁止发声", "", userId)
                    view.setOnClickListener {
                        if (SimpleFastDoubleClick.isFastDoubleClick()) {
                            return@setOnClickListener
                        }
                        DialogProvider.showCommonDialog(
                            view.context?.getString(R.string.mute_mic_title),
                            view.context?.getString(R.string.mute_mic_tip),
                            view.context?.getString(R.string.ensure),
                            view.context?.getString(R.string.cancel),
                            ProfileSVipDialogMicMuteCallback(this, muteState, isOnMic),
                            null
                        ).show(childFragmentManager, "muteMic", activity)
                    }
                }
            } else {
                view.gone()
            }
        }
    }
    /**
     * The invite is offered only to users who are not on a seat; a view event is recorded when it
     * appears.
     */
    internal fun setInviteMic(isOnMic: Boolean) {
        controlInviteMic?.let { view ->
            if (isOnMic) {
                view.gone()
            } else {
                view.visible()
                AppApi.uploadBehavior("聊天室页面", "", "浏览", "用户资料", "邀请上麦", "", userId)
                // 邀请上麦
                view.setOnClickListener {
                    DialogProvider.showCommonDialog(
                        view.context?.getString(R.string.invite_mic_title),
                        view.context?.getString(R.string.invite_mic_tip),
                        view.context?.getString(R.string.ensure),
                        view.context?.getString(R.string.cancel),
                        ProfileSVipDialogInviteMicCallback(this),
                        null
                    ).show(childFragmentManager, "inviteMic", activity)
                }
            }
        }
    }

    /**
     * Owner outranks admin, and admin outranks member, for both the badge and the member-control
     * button. Removing an admin or promoting a member can only be done by the room creator; for
     * anyone else the listener is cleared. A non-member gets an invite-to-club action instead.
     */
    internal fun setRole(isAdmin: Boolean, isMember: Boolean) {
        this.isAdmin = isAdmin
        val isOwner = userId == RoomDataCenter.instance.roomInfo?.managerUserId
        // 角色徽章
        roleIv?.let { view ->
            if (isOwner) {
                view.setImageResource(R.mipmap.ic_room_message_creator_badge)
                view.visible()
            } else if (isAdmin) {
                view.setImageResource(R.mipmap.ic_room_message_admin_badge)
                view.visible()
            } else if (isMember) {
                view.setImageResource(R.mipmap.ic_member)
                view.visible()
            } else {
                view.gone()
            }
        }
        // 成员管理按钮
        controlMember?.let { view ->
            if (isOwner) {
                view.setImageResource(R.mipmap.ic_profile_control_creator)
                controlMemberTv?.setText(R.string.room_role_owner)
                // The owner's role cannot be changed from here, so any earlier listener is
                // removed.
                view.setOnClickListener(null)
            } else if (isAdmin) {
                view.setImageResource(R.mipmap.ic_profile_control_admin)
                controlMemberTv?.setText(R.string.room_role_manager)
                if (!RoomDataCenter.instance.isPublicRoom) {
                    AppApi.uploadBehavior("聊天室页面", "", "浏览", "用户资料", "移除成员", "", userId)
                }
                if (RoomDataCenter.instance.isRoomCreator) {
                    view.setOnClickListener {
                        val dialog = DialogProvider.showCommonDialog(
                            view.resources.getString(R.string.room_admin_manage_title),
                            view.resources.getString(R.string.room_admin_manage_desc),
                            view.resources.getString(R.string.confirm),
                            view.resources.getString(R.string.cancel),
                            ProfileSVipDialogRemoveAdminCallback(this),
                            object : CommonDialog.CancelCallback {
                                override fun onCancel() {
                                }
                            }
                        )
                        // This confirmation can only be closed with one of its buttons.
                        dialog.mCancelable = false
                        dialog.mCanceledOnTouchOutside = false
                        dialog.show(childFragmentManager, "adminSetting")
                    }
                } else {
                    view.setOnClickListener(null)
                }
            } else if (isMember) {
                view.setImageResource(R.mipmap.ic_profile_control_member)
                controlMemberTv?.setText(R.string.club_member)
                if (RoomDataCenter.instance.isRoomCreator) {
                    view.setOnClickListener {
                        val title = view.context.getString(R.string.room_add_admin_title)
                        val content = view.context.getString(R.string.room_add_admin_content)
                        DialogProvider.showCommonDialog(
                            title,
                            content.replace("\${name}", nickName),
                            view.context.getString(R.string.confirm),
                            view.context.getString(R.string.cancel),
                            ProfileSVipDialogAddAdminCallback(this, view, isMember),
                            null
                        ).show(childFragmentManager, "adminSetting", activity)
                    }
                } else {
                    view.setOnClickListener(null)
                }
            } else {
                view.setImageResource(R.mipmap.ic_profile_control_invite_club)
                controlMemberTv?.setText(R.string.invite_club_title)
                if (!RoomDataCenter.instance.isPublicRoom) {
                    AppApi.uploadBehavior("聊天室页面", "", "浏览", "用户资料", "邀请用户", "", userId)
                }
                view.setOnClickListener {
                    DialogProvider.showCommonDialog(
                        view.context.getString(R.string.invite_club_title),
                        view.context.getString(R.string.invite_club_content),
                        view.context.getString(R.string.invite), null,
                        InviteConfirmCallback(this),
                        null
                    ).show(childFragmentManager, "invite_club", activity)
                }
            }
        }
    }

    /**
     * Redraws the background, then the avatar and its dress, then the svip or nobility mark around
     * the avatar, all from the same values.
     */
    private fun setOtherUi(
        profileBackground: String?,
        svipLevel: Int?,
        nobility: Int?,
        profileForeground: String?,
        headDressAnimationUrl: String?,
        headDressImageUrl: String?,
        nickName: String?
    ) {
        // 设置背景
        setDialogBg(profileBackground, svipLevel)
        // 头像, svgaDress, 的更新
        setAvatarLay(profileForeground, headDressAnimationUrl, headDressImageUrl, nickName, svipLevel)
        // 爵位svip相关的更新
        setHeadNobility(svipLevel, nobility)
    }

    /**
     * For svip users the animated image for that level shows and the nobility mark is hidden; if
     * the level has no image the nobility mark shows instead. Non-svip users always get the
     * nobility mark.
     */
    private fun setHeadNobility(svipLevel: Int?, nobility: Int?) {
        if ((svipLevel ?: 0) > 0) {
            val url = SVipResProvider.getProfileWebp(svipLevel)
            avatarSVipView?.let {
                if (url.isBlank()) {
                    avatarNobilityView?.setNobility(nobility)
                    it.gone()
                } else {
                    it.loadUrlWithNoPlaceHolder(url)
                    avatarNobilityView?.gone()
                    it.visible()
                }
            }
        } else {
            avatarNobilityView?.setNobility(nobility)
            avatarSVipView?.gone()
        }
    }

    /**
     * Loads the head image through Glide with a 60 second timeout and a listener that returns
     * false, so Glide still puts the image into the head view. Only after the head has loaded does
     * it start decoding the foreground animation. A failed head load never starts the decode. A
     * blank foreground hides the dress view.
     */
    private fun setAvatarDress(
        profileForeground: String?,
        svipLevel: Int?
    ){
        if(!profileForeground.isNullOrBlank())
        {
            avatar?.headView?.run {
                Glide.with(requireContext()).load(StringUtil.getImageUrl(cacheHeadImg, "_300x300_150_100")).listener(object : RequestListener<Drawable>{
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Drops any animation still in the dress view before the new decode.
                        avatarDress?.setVideoItem(null,null)

                        DebugLog.e("OASEWPGDTORI","ProfileSVipDialog : begin --> url = ${StringUtil.getImageUrl(profileForeground, "")}")
                        avatarDress?.visible()
                        // Cancels the previous decode so an earlier, slower one cannot finish
                        // after this one.
                        svgaFeatureTask.cancel()
                        // The loaded head is turned into a bitmap for the decode only for svip
                        // users; others pass null.
                        val circleBitmap: Bitmap? = if ((svipLevel ?: 0) > 0) {
                            resource.toBitmap()
                        } else {
                            null
                        }
                        svgaFeatureTask =
                            SimpleSVGAManage.decodeFromURL(
                                profileForeground,
                                ProfileSVipDialogAvatarDressParseCompletion(profileForeground,circleBitmap,this@ProfileSVipDialog)
                            )
                        return false
                    }

                })
                    .timeout(60000)
                    .into(this)
            }
        }
        else{
            avatarDress?.inVisible()
        }
    }

    /**
     * The second and third parameters receive the headdress animation and image URLs from every
     * caller in this class. A foreground URL goes to the animated dress path. Without one the
     * dress view is hidden, the avatar border is drawn from those URLs, and the small background
     * is reset to the default image.
     */
    private fun setAvatarLay(
        profileForeground: String?,
        profileForegroundPropX: String?,
        profileForegroundPropY: String?,
        nickName: String?,
        svipLevel: Int?,
    ) {

        if (profileForeground.isNullOrBlank().not()) {
            // 特殊 头像 svga
            setAvatarDress(profileForeground, svipLevel)
        } else {
            avatarDress?.inVisible()
            avatar?.updateBorder(profileForegroundPropX,profileForegroundPropY, nickName)
            try {
                bgDressSmall?.setImageResource(R.mipmap.bg_profile_top_default)
            } catch (ex: Exception) {
            }
            bgDressSmall?.visible()
        }
    }

    /**
     * With a background URL, svip users get the large background and others the small one. Without
     * a URL the small view shows the default image and the large one is hidden; e.g. a URL with
     * level 0 fills only bgDressSmall.
     */
    private fun setDialogBg(profileBackground: String?, svipLevel: Int?) {
        if (profileBackground.isNullOrBlank().not()) {
            if ((svipLevel ?: 0) > 0) {
                bgDress?.loadUrlWithNoPlaceHolder(profileBackground)
                bgDress?.visible()
                bgDressSmall?.gone()
            } else {
                bgDress?.gone()
                bgDressSmall?.loadUrlWithNoPlaceHolder(profileBackground)
                bgDressSmall?.visible()
            }
        } else {
            bgDress?.gone()
            try {
                bgDressSmall?.setImageResource(R.mipmap.bg_profile_top_default)
            } catch (e: Exception) {
            }
            bgDressSmall?.visible()
        }
    }

    /**
     * Swaps the menu, report, mention, gift, message, follow and friend icons between the svip and
     * normal sets. Svip users also get a static level image when the provider has one.
     */
    private fun setTheme(sVipLevel: Int?, profileBackground: String?) {
        if ((sVipLevel ?: 0) > 0) {
            shieldIv?.setImageResource(R.mipmap.ic_profile_menu_s_vip)
            reportIv?.setImageResource(R.mipmap.ic_profile_report_s_vip)
            atIv?.setImageResource(R.mipmap.ic_profile_at_s_vip)
            sendGiftsLay?.setImage(R.mipmap.ic_profile_gift_s_vip)
            p2pLay?.setImage(R.mipmap.ic_profile_message_s_vip)
            followLay?.setImage(R.mipmap.ic_profile_follow_s_vip)
            friendsLay?.setImage(R.mipmap.ic_profile_add_friend_s_vip)
            val url = SVipResProvider.getStaticImg(sVipLevel)
            if (!url.isBlank()) {
                sVipIV?.loadUrlWithNoPlaceHolder(url)
                sVipIV?.visible()
            }else{
                sVipIV?.gone()
            }
        } else {
            shieldIv?.setImageResource(R.mipmap.ic_profile_menu)
            reportIv?.setImageResource(R.mipmap.ic_profile_report)
            atIv?.setImageResource(R.mipmap.ic_profile_at)
            sendGiftsLay?.setImage(R.mipmap.ic_profile_send_gifts)
            p2pLay?.setImage(R.mipmap.ic_profile_p2p)
            followLay?.setImage(R.mipmap.ic_profile_unfollow)
            friendsLay?.setImage(R.mipmap.ic_profile_friends_request)
            sVipIV?.gone()
        }
    }

    /**
     * When muted, a tap lifts the mute with request type 4. When not muted, a tap fetches the
     * confirmation text before muting.
     */
    private fun setPublicRoomMessageMute(muteState: Boolean) {
        controlMuteMessage?.let { view ->
            if (muteState) {
                // 解禁发言
                view.setImageResource(R.mipmap.ic_profile_control_mute_message_checked)
                view.setOnClickListener {
                    doRoomUserManage(4)
                }
            } else {
                // 禁止发言
                view.setImageResource(R.mipmap.ic_profile_control_mute_message)
                view.setOnClickListener {
                    publicRoomMute()
                }
            }
        }
    }

    /**
     * Asks the server for the mute notice text with request type 1 and shows it in a confirm
     * dialog. The tap is recorded when the request starts, not when the user confirms.
     */
    private fun publicRoomMute() {
        // 获取房间管理的提示文字
        showLoading()
        ChatRoomApi.getRoomUserManagerText(1)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomUserManagerText>() {
                // An API or network error only toasts and clears the loader; the card stays open.
                override fun onApiError(
                    errCode: Int,
                    errMessage: String?,
                    errData: Any?
                ) {
                    toastNow(errMessage)

                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)

                    hideLoading()
                }

                override fun onSuccess(data: RespRoomUserManagerText?) {
                    hideLoading()
                    // A null body leaves the dialog text null.
                    val tip = data?.muteMsg
                    DialogProvider.showCommonDialog(
                        tip,
                        context?.getString(R.string.confirm),
                        context?.getString(R.string.cancel),
                        ProfileSVipDialogPublicRoomMuteConfirmCallback(this@ProfileSVipDialog),
                        ProfileSVipDialogPublicRoomMuteCancelCallback()
                    )
                        .show(childFragmentManager, "public_mute", activity)
                }
            })
        behavior("聊天大厅", true, "禁言")
    }

    /**
     * Sends a user-management request of the given type for this room and user. On success, type 1
     * shows the muted state and type 4 the unmuted state. Types 2 and 3 remove the user from the
     * room and close the card. Any other type only hides the loader.
     */
    internal fun doRoomUserManage(type: Int) {
        showLoading()
        ChatRoomApi.roomUserManager(type, RoomDataCenter.instance.roomId, userId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onApiError(
                    errCode: Int,
                    errMessage: String?,
                    errData: Any?
                ) {
                    toastNow(errMessage)

                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)

                    hideLoading()
                }

                override fun onSuccess(data: Any?) {
                    hideLoading()
                    when (type) {
                        1 -> {
                            setPublicRoomMessageMute(true)
                        }

                        2, 3 -> {
                            // With the NIM service the kick goes through its chat room service and
                            // the callback handles the result, so the loader shown again here is
                            // left to that callback.
                            if (IMManager.isNIM()) {
                                showLoading()
                                NIMClient.getService(ChatRoomService::class.java)
                                    .kickMember(
                                        RoomDataCenter.instance.roomId,
                                        userId,
                                        null
                                    )
                                    .setCallback(ProfileSVipDialogKickRoomCallback(this@ProfileSVipDialog))
                            }
                            // With TIM the kick is announced locally as an EventKickRoom for this
                            // user.
                            if (IMManager.isTIM()) {
                                toastNow(R.string.successfully)
                                EventBus.getDefault().post(EventKickRoom(userId))
                            }
                            // The card closes right after the kick starts, without waiting for the
                            // callback.
                            dismissAllowingStateLoss()
                        }

                        4 -> {
                            setPublicRoomMessageMute(false)
                        }
                    }
                }
            })
    }

    /**
     * On success the friend button is redrawn as not a friend with the stored svip level; an error
     * toasts and leaves the button as it was.
     */
    fun deleteFriend(userId: String) {
        showLoading()
        UserApi.deleteFriend(userId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onApiError(
                    errCode: Int,
                    errMessage: String?,
                    errData: Any?
                ) {
                    toastNow(errMessage)

                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)

                    hideLoading()
                }

                override fun onSuccess(data: Any?) {
                    setFriend(userId, "2", tempSVipLevel)
                    hideLoading()
                }
            })
    }

    /**
     * Needs the controller's context reference; if the activity is gone, no loader appears. A new
     * animated drawable is built from the loading asset on each call.
     */
    internal fun showLoading() {
        controller.mContext?.get()?.let { activity ->
            val loadingDrawable = WebPDrawable(AssetStreamLoader(activity, "loading.webp"))
            loadingView?.setImageDrawable(loadingDrawable)
            loadingView?.visible()
        }
    }

    /**
     * Clears the pending image load before hiding, so the animation stops as well.
     */
    internal fun hideLoading() {
        loadingView?.run {
            clear(this)
            gone()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any dress decode that setAvatarDress started, once the views are gone.
        svgaFeatureTask.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A showShape argument of true switches the dialog to the frameless bottom-animation style
        // before it is created.
        if (arguments != null && arguments!!.getBoolean("showShape", false)) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseBottomAnimDialog)
        }
    }

    override fun onDetach() {
        // Pairs with the registration in init; the check covers cards that closed before
        // registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }
}
