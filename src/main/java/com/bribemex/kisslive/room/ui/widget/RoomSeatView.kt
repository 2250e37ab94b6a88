/*
 * Renders one seat of a room's seat grid and the effects drawn over it, based on the RoomUser it
 * is given and on global room state. updateSeatUser is the main entry point: it stores the user,
 * then either draws an occupied seat (avatar, CP partner avatar, mute icon, name label, svip or
 * nobility badge, ripple source, beckoning timer) or hands a vacant seat to showEmpty, showClose
 * or hides the whole view. showEmpty and showClose reset the decorations and effects that an
 * occupied seat can leave behind. Magic effects and emoji animations run on coroutine Jobs
 * launched on the room controller's lifecycleScope; each new effect cancels the earlier jobs, and
 * onDetachedFromWindow cancels all three. setSeatNumber should be called before getLocation or
 * getSeatUser are relied on, because both use seatNumber as a key or value.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.CPUserInfo
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.ui.base.RoomSeat
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomSeatViewResultImgAdapter
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.view.BeckoningTextView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.RippleViewV2
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import pl.droidsonroids.gif.GifDrawable
import java.io.File

class RoomSeatView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseConstraintLayout(context, attrs, defStyle), RoomSeat {

    // Stays -99 until setSeatNumber is called; it keys seatLocation and seatWidthAndHeight,
    // indexes beckoningList and becomes the seat string of the placeholder user from getSeatUser.
    private var seatNumber = -99

    // Last data passed to updateSeatUser; onDetachedFromWindow sets it back to null, after which
    // isEmpty returns true and getSeatUser builds a placeholder.
    var user: RoomUser? = null

    // When false, updateSeatUser skips updateBorder even if the global avatar-frame switch is on.
    private var borderEnabled = true

    // Resource used by showEmpty instead of ic_seat_add when the room has no themed empty-seat
    // URL; null keeps the default.
    private var avatarHolder: Int? = null

    // Resource used by showClose instead of ic_seat_close when the room has no themed lock URL;
    // null keeps the default.
    private var lockHolder: Int? = null

    // Chooses what the name label shows: "1" the nickname (label invisible on a vacant seat), "2"
    // the host title, "3" the num text; null or blank gives the normal nickname label and hides it
    // when vacant.
    var type: String? = ""

    // Label text used only when type is "3", on occupied and vacant seats alike.
    var num: String? = ""

    // Job from hiddenEmoji that waits, hides the emoji view and shows results; cancelled by
    // playEmoji, playLocalAssets and detach.
    private var emojiJob: Job? = null

    // Id of the magic effect now shown; showEmpty, showClose and the 2000 ms clear-screen timer
    // set it back to null.
    private var magicId: String? = null

    // Delay in ms between the GIF becoming ready and hiddenEmoji hiding it.
    private val emojiAnimationTime = 1500L  //自定义svga动画播放时间

    // How long the result list stays; with emojiAnimationTime a result disappears about 1500 +
    // 3000 = 4500 ms after the GIF loaded.
    private val emojiResultTime = 3000L    //表情结果展示时间

    // Job that hides the emoji result list after emojiResultTime; kept so a new emoji can cancel
    // it.
    private var emojiCancelJob: Job? = null

    // Inflates the seat layout into this view, then reads the first boolean attribute of the
    // RoomSeatView styleable; when it is true the seat schedules getLocation to record its screen
    // position.
    override fun initView() {
        inflate(context, R.layout.layout_room_seat, this)
        // Any exception while reading attributes is swallowed, so the seat still works but does
        // not register its location.
        try {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.RoomSeatView, defStyleAttr, 0)
            val isLocation =  ta.getBoolean(0, false)
            ta.recycle()
            if (isLocation) getLocation()
        } catch (e: Exception) {

        }
    }


    // Cancels all pending jobs so their delayed callbacks do not touch a detached view, drops the
    // user, clears the avatar image and removes the avatar's children, then posts a ripple stop.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cleanJob?.cancel()
        cleanJob = null
        emojiJob?.cancel()
        emojiJob = null
        emojiCancelJob?.cancel()
        emojiCancelJob = null
        user = null
        findViewById<AvatarView?>(R.id.avatar)?.headView?.clear()
        findViewById<AvatarView?>(R.id.avatar)?.removeAllViews()
        stopRipple()
    }

    // Head animation id copied into the AvatarView on every occupied update; showEmpty and
    // showClose set the AvatarView's anim to 0 but leave this field as it is.
    var anim: Int = 0

    override fun setSeatNumber(seatNumber: Int) {
        this.seatNumber = seatNumber
    }

    override fun getSeatNumber(): Int {
        return seatNumber
    }

    private var cleanJob: Job? = null

    // Clears the callback, stops and empties the one-shot clear-screen SVGA and hides it; its own
    // onFinished also calls this.
    private fun removeCleanMagic() {
        findViewById<SVGAImageView?>(R.id.magicCleanIv)?.callback = null
        findViewById<SVGAImageView?>(R.id.magicCleanIv)?.stopAnimation()
        findViewById<SVGAImageView?>(R.id.magicCleanIv)?.setImageDrawable(null)
        findViewById<SVGAImageView?>(R.id.magicCleanIv)?.visibility = View.GONE
    }

    // Same teardown for the magic SVGA view (magicIv).
    private fun removeMagic() {
        findViewById<SVGAImageView?>(R.id.magicIv)?.callback = null
        findViewById<SVGAImageView?>(R.id.magicIv)?.stopAnimation()
        findViewById<SVGAImageView?>(R.id.magicIv)?.setImageDrawable(null)
        findViewById<SVGAImageView?>(R.id.magicIv)?.visibility = View.GONE
    }

    // Synchronized on this view. The clear-screen overlay and its timer are removed first on every
    // call, so a new effect interrupts a running one; a null or blank id then hides the magic view
    // and stops.
    @Synchronized
    override fun showMagic(magicId: String?, magicType: String?) {
        removeCleanMagic()
        cleanJob?.cancel()
        this.magicId = magicId
        if (magicId.isNullOrBlank()) {
            removeMagic()
            return
        }
        val id = this.magicId ?: return
        // Clear-screen effect: plays once with FillMode.Clear on magicCleanIv, removes itself in
        // onFinished, and 2000 ms later removeMagic runs and magicId is cleared.
        if (magicType == "2") {     //清屏特效
            findViewById<SVGAImageView?>(R.id.magicIv)?.visibility = View.VISIBLE
            findViewById<SVGAImageView?>(R.id.magicCleanIv)?.visibility = View.VISIBLE
            findViewById<SVGAImageView?>(R.id.magicCleanIv)?.loops = 1
            findViewById<SVGAImageView?>(R.id.magicCleanIv)?.fillMode = SVGAImageView.FillMode.Clear
            findViewById<SVGAImageView?>(R.id.magicCleanIv)?.callback = object : SVGACallback {
                override fun onPause() {

                }

                override fun onFinished() {
                    removeCleanMagic()
                }

                override fun onRepeat() {

                }

                override fun onStep(frame: Int, percentage: Double) {

                }
            }
            SVGADispatcher.getInstance().loadMagicAnimView(
                findViewById<SVGAImageView?>(R.id.magicCleanIv),
                id
            )
            // The timer is tied to the controller activity's lifecycleScope; if that reference is
            // gone, cleanJob becomes null and no delayed cleanup is scheduled.
            cleanJob = RoomDataCenter.getInstance().getController().mContext?.get()?.lifecycleScope?.let {
                CoroutinesUtil.launchMainDelay(it, {
                    removeMagic()
                    this@RoomSeatView.magicId = null
                }, 2000L)
            }
            return
        }

        // Any other type: removes the earlier animation, then loads a looping effect (loops = 0,
        // which SVGAImageView treats as repeating without end) with no finish callback; it stays
        // until the next showMagic, showEmpty or showClose.
        removeMagic()
        findViewById<SVGAImageView?>(R.id.magicIv)?.visibility = View.VISIBLE
        findViewById<SVGAImageView?>(R.id.magicIv)?.loops = 0
        findViewById<SVGAImageView?>(R.id.magicIv)?.callback = null
        SVGADispatcher.getInstance().loadMagicAnimView(
            findViewById<SVGAImageView?>(R.id.magicIv),
            id
        )
    }

    //更新座位信息
    @Synchronized
    override fun updateSeatUser(from: String, seatUser: RoomUser) {

        // The diagnostic dump runs only when logging is on and the caller passes a non-empty from;
        // an empty from silences it.
        if(DebugLog.logIsOpen && from != ""){

            DebugLog.e("","_")
            DebugLog.e("","_")
            DebugLog.e("","_")
            DebugLog.e("","$seatNumber, seatView = ${System.identityHashCode(this).toString(16)}, seatInfo = ${System.identityHashCode(seatUser).toString(16)} , isMainThread = ${OtherTools.isMainThread()}")
            DebugLog.e("","from = $from")
            DebugLog.e("","version = ${seatUser.version} , seatState = ${seatUser.seatState} , userId = ${seatUser.userId} , nickName = ${seatUser.nickName}  ")
            DebugLog.e("","isMute (此麦位的 禁麦状态) = ${seatUser.isMute}")
            DebugLog.e("","isLocalMuteAudio (登录用户自己静音状态) = ${RoomDataCenter.getInstance().muteSelf}")
            DebugLog.e("","isRemoteMute (登录用户是否被 禁麦) = ${RoomDataCenter.getInstance().isRemoteMute}")

            if(!TextUtils.isEmpty(seatUser.userId)){
                DebugLog.e("","${RoomMemberCache.getInstance().getMember(RoomDataCenter.getInstance().roomId, seatUser.userId)?.isMicMuted}")
            }
            DebugLog.e("","_")
            DebugLog.e("","RoomSeatView : 更新麦上用户信息 --> seatNumber = $seatNumber , userId = ${seatUser.userId} , isLoginUserOnSeat = ${seatUser.userId == UserAccountProvider.instance().userId} , from = $from")

        }
        // Stored before any branching so that getSeatUser, setBeckoning and the emoji onStep
        // checks already see the new user.
        this.user = seatUser
        // A non-empty userId means an occupied seat; otherwise seatState decides between locked,
        // hidden and empty.
        if (!TextUtils.isEmpty(seatUser.userId)) {
            // The CP avatar is sized from avatarLayout's width, so if that layout has not been
            // measured yet (width or height 0), setup is deferred to a one-shot global layout
            // listener that removes itself in finally.
            val cpUserInfo = seatUser.cpUserInfo

            // 【CP 好友头像】
            cpUserInfo?.let {

                DebugLog.e("","_")
                DebugLog.e("","显示 CP好友头像 --> $seatNumber")
                findViewById<AvatarView>(R.id.cpAvatar).visible()
                if(findViewById<ConstraintLayout>(R.id.avatarLayout).height != 0
                    && findViewById<ConstraintLayout>(R.id.avatarLayout).width != 0){
                    initCPUserView(cpUserInfo)
                }else{
                    // 给 用户头像 绑定一个 监听
                    findViewById<ConstraintLayout>(R.id.avatarLayout).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                        override fun onGlobalLayout() {
                            try {
                                initCPUserView(cpUserInfo)
                            } catch (e: Exception) {
                            } finally {
                                // 销毁 这个监听
                                try {
                                    findViewById<ConstraintLayout>(R.id.avatarLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)
                                } catch (e: Exception) {
                                }
                            }
                        }
                    })
                }

            }?:also {
                DebugLog.e("","_")
                DebugLog.e("","不显示 CP好友头像 --> $seatNumber")
                findViewById<AvatarView>(R.id.cpAvatar).gone()
            }


            // 【根据麦位信息 展示 禁麦入口 或是否显示禁麦标志 】/ 如果 是登录用户 所在的麦位信息 更新了
            if (seatUser.userId == UserAccountProvider.instance().userId) {
                // Seat of the signed-in user: sets isMeOnSeat to true in the shared room state.
                DebugLog.e("","--------------------------------------【登录用户】在此麦位上 -->")
                RoomDataCenter.getInstance().isMeOnSeat = true
                // 麦位被禁麦 或 登录用户被禁麦
                if (seatUser.isMute || RoomDataCenter.getInstance().isRemoteMute) {
                    // 显示被禁麦标志
                    showMicMute("updateSeatUser:登录用户在麦", false)
                } else {
                    // Priority: a seat mute or a remote mute gives the others-muted icon;
                    // otherwise a self mute or local mute gives the self icon; otherwise the icon
                    // is hidden. For example isMute false, isRemoteMute false, muteSelf true gives
                    // the self icon.
                    if (RoomDataCenter.getInstance().muteSelf || seatUser.isLocalMute) {
                        // 登录用户 已经静音了，才显示 禁麦标志
                        showMicMute("updateSeatUser:登录用户在麦", true)
                    } else {
                        hideMicMute("updateSeatUser:登录用户在麦")
                    }
                }
            } else {
                // 根据用户是否被 禁麦 或 房主静音 的情况 展示麦位状态
                DebugLog.e("","--------------------------------------【其他用户】在此麦位上 -->")
                // Other users: mic muted, muted by admin or seat mute give the others-muted icon,
                // which takes priority over isLocalMute.
                if (seatUser.isMicMuted || seatUser.isMutedByAdmin || seatUser.isMute) {
                    // 禁麦 或者 被房主静音 都需要显示 禁麦标志
                    showMicMute("updateSeatUser:其他用户在麦", false)
                    DebugLog.e("LocalMicMuteChange", "show")
                } else {
                    if (seatUser.isLocalMute) {
                        // 被 本地静音 需要显示 禁麦标志
                        showMicMute("updateSeatUser:其他用户在麦", true)
                        DebugLog.e("LocalMicMuteChange", "show")
                    } else {
                        hideMicMute("updateSeatUser:其他用户在麦")
                        DebugLog.e("LocalMicMuteChange", "hide")
                    }
                }
            }
            // 根据缓存数据，决定是否显示选中标志
            val selectedSeatNumberSet = CommonInfoProvider.cacheSelectedSeatUserIds
            // Only turns selection on; an earlier selected background stays until hideSelected
            // runs, as it does in showEmpty and showClose.
            if (!selectedSeatNumberSet.isNullOrEmpty() && CommonInfoProvider.cacheSelectedSeatUserIds.contains(seatUser.userId)) {
                showSelected()
            }


            // 显示招手信息
            try {
                // Lookup by seatNumber; isFirst is true when this seat equals beckoningFirstIndex,
                // and any exception from the lookup hides the timer.
                val beckoning = RoomDataCenter.getInstance().beckoningList?.get(this.seatNumber)
                if (beckoning != null) {
                    setBeckoning(
                        beckoning,
                        this.seatNumber == RoomDataCenter.getInstance().beckoningFirstIndex
                    )
                } else {
                    setBeckoning(null, false)
                }
            } catch (e: Exception) {
                setBeckoning(null, false)
            }

            // 设置头像动画
            findViewById<AvatarView>(R.id.avatar)?.anim = anim
            // anim is copied before startHeadAnim so the animation started matches the current
            // field; updateAvatar then loads the head image.
            findViewById<AvatarView>(R.id.avatar)?.startHeadAnim()
            findViewById<AvatarView>(R.id.avatar)?.updateAvatar(seatUser.headImg, "")
            // Border needs both borderEnabled and the global switch; when either is off the border
            // already shown is left as it is.
            if (borderEnabled && VCRTurnOffSoundAnimManage.getPlayAvatarFrameAnimationSwitch()) {
                DebugLog.e("","需要显示头像框 -->")
                DebugLog.e("","headDressAnimationUrl = ${seatUser.headDressAnimationUrl}")
                DebugLog.e("","headDressImageUrl = ${seatUser.headDressImageUrl}")
                findViewById<AvatarView>(R.id.avatar)?.updateBorder(
                    seatUser.headDressAnimationUrl,
                    seatUser.headDressImageUrl,
                    seatUser.nickName ?: "",
                    true
                )
            } else {
                DebugLog.e("","不显示头像框 -->")
                DebugLog.e("","borderEnabled = ${borderEnabled} ， playAvatarFrameAnimationSwitch = ${VCRTurnOffSoundAnimManage.getPlayAvatarFrameAnimationSwitch()}")

            }
            // When the label view is missing nothing is done; otherwise the label is always made
            // visible for occupied seats before setName.
            val uv = findViewById<UserNameView?>(R.id.nick)
            if (uv == null) {

            } else if (!type.isNullOrBlank()) {
                uv.visible()

                val roomId = RoomDataCenter.getInstance().roomId
                // The identity icon is updated only when roomId, the cached member and its role
                // are all present; otherwise the earlier icon remains.
                if (roomId != null) {
                    // 【房间内用户】
                    val roomMember: RoomUser? = RoomMemberCache.getInstance()
                        .getMember(roomId, seatUser.userId)
                    if (roomMember != null) {
                        val role: String? = roomMember.role
                        if (role != null) {
                            // 【更新 用户 身份标志】
                            uv.setIdentityIconState(role)
                        }
                    }


                }
                type?.let {
                    when (it) {
                        "1" -> {
                            uv.setName(
                                seatUser.nickName,
                                seatUser.svipLevel,
                                seatUser.nobility,
                                Color.WHITE,
                                12f,
                                false,
                                true
                            )
                        }
                        "2" -> {
                            // Host mode shows the localized host title and passes svip level 0, so
                            // the nickname and svip styling are not used.
                            uv.setName(
                                parseNick(uv.context?.resources?.getString(R.string.title_host)),
                                0,
                                seatUser.nobility,
                                Color.WHITE,
                                12f,
                                false,
                                true
                            )

                        }
                        "3" -> {
                            // Mode "3" shows num as the label, with svip level 0.
                            uv.setName(
                                num,
                                0,
                                seatUser.nobility,
                                Color.WHITE,
                                12f,
                                false,
                                true
                            )
                        }
                        else -> {
                            uv.setName(
                                seatUser.nickName,
                                seatUser.svipLevel,
                                seatUser.nobility,
                                Color.WHITE,
                                12f,
                                false,
                                true
                            )
                        }
                    }

                } ?: kotlin.run {
                    uv.setName(
                        seatUser.nickName,
                        seatUser.svipLevel,
                        seatUser.nobility,
                        Color.WHITE,
                        12f,
                        false,
                        true
                    )

                }
            } else {
                //房间麦位 显示用户名字
                uv.visible()
                uv.setName(
                    seatUser.nickName,
                    seatUser.svipLevel,
                    seatUser.nobility,
                    Color.WHITE,
                    12f,
                    false,
                    true
                )
            }

            // svipLevel above 0 shows the svip webp when the provider returns a non-blank path and
            // hides the view otherwise; nobilityView is only updated when svipLevel is 0 or less.
            if (seatUser.svipLevel > 0) {
                val profileWebp = SVipResProvider.getProfileWebp(seatUser.svipLevel)
                val sVipView = findViewById<AppCompatImageView>(R.id.sVipView)
                sVipView?.let {

                    if (profileWebp.isNotBlank()) {
                        it.loadUrlWithNoPlaceHolder(profileWebp)
                        it.visible()
                    } else {
                        it.gone()
                    }
                }

            } else {
                findViewById<NobilityView?>(R.id.nobilityView)?.setNobility(seatUser.nobility)
            }

            // 装载声浪
            findViewById<RippleViewV2?>(R.id.ripple)?.let {
                // An absent or blank rippleUrl falls back to the bundled default ripple; otherwise
                // it is decoded from the URL.
                if (seatUser.rippleUrl == null || seatUser.rippleUrl!!.isBlank()) it.decodeFromDefaultAssets() else  it.decodeFromUrl(seatUser.rippleUrl!!)
            }

        } else {
            if(from != ""){
                DebugLog.e("","")
            }
            // A vacant seat never shows a CP partner, whatever cpUserInfo holds.
            findViewById<AvatarView>(R.id.cpAvatar).gone()
            // seatState "2" draws a locked seat, "3" hides the whole view and returns before the
            // label and mute updates, and any other value draws an empty seat.
            when (seatUser.seatState) {
                "2" -> {
                    showClose()

                }
                "3" -> {
                    gone()
                    return
                }
                else -> {
                    showEmpty()
                }
            }
            // On a vacant seat only modes "2" and "3" show text; every other case makes the label
            // invisible, which keeps its space in the layout.
            val uv = findViewById<UserNameView>(R.id.nick)
            if (uv == null) {

            } else if (!type.isNullOrBlank()) {
                uv.visible()

                type?.let {
                    when (it) {
                        "1" -> {
                            uv.inVisible()
                        }
                        "2" -> {
                            uv.setName(
                                parseNick(uv.context?.resources?.getString(R.string.title_host)),
                                0,
                                seatUser.nobility,
                                Color.WHITE,
                                12f,
                                false,
                                true
                            )

                        }
                        "3" -> {
                            uv.setName(
                                num, 0, seatUser.nobility,
                                Color.WHITE,
                                12f,
                                false,
                                true
                            )
                        }
                        else -> {
                            uv.inVisible()
                        }
                    }

                } ?: kotlin.run {

                    uv.inVisible()

                }
            }else{
                uv.inVisible()
            }
            // 更新麦位 禁麦状态
            if (seatUser.isMute) {
                // The seat-level mute takes priority over isLocalMute; neither remote nor self
                // mute is consulted for a vacant seat.
                showMicMute("updateSeatUser:空麦位", false)
            } else if (seatUser.isLocalMute) {
                showMicMute("updateSeatUser:空麦位", true)
            } else {
                hideMicMute("updateSeatUser:空麦位")
            }
        }
    }

    // Never returns null: with no user it builds a new RoomUser whose seat is seatNumber as text
    // (seat 3 gives "3", an unset seat "-99"), so writes to that placeholder are not kept.
    override fun getSeatUser(): RoomUser {
        if (this.user == null) {
            val u = RoomUser()
            u.seat = seatNumber.toString()
            return u
        }
        return this.user!!
    }

    // Locked seat. Image choice: a themed room with a non-blank imgSeatLock loads that URL;
    // otherwise lockHolder, or ic_seat_close when it is null, is set, and only while the activity
    // is not destroyed.
    fun showClose() {

        val headView = findViewById<AvatarView?>(R.id.avatar)?.headView
        if (headView != null) {
            headView.clear()
            var holder = R.mipmap.ic_seat_close
            if (RoomDataCenter.getInstance().isRoomTheme()) {
                if (RoomDataCenter.getInstance().imgSeatLock.isNullOrBlank()) {
                    if (!AppUtil.checkActivityDestroy(context)) {
                        // Clearing the Glide request first stops an earlier avatar load from later
                        // overwriting the placeholder.
                        Glide.with(context).clear(headView)
                        if (lockHolder != null) {
                            holder = lockHolder ?: R.mipmap.ic_seat_close
                        }
                        headView.setImageResource(holder)
                    }
                } else {
                    headView.loadUrlWithNoPlaceHolder(
                        RoomDataCenter.getInstance().imgSeatLock
                    )

                }
            } else {
                if (!AppUtil.checkActivityDestroy(context)) {
                    Glide.with(context).clear(headView)
                    if (lockHolder != null) {
                        holder = lockHolder ?: R.mipmap.ic_seat_close
                    }
                    headView.setImageResource(holder)
                }
            }
        }

        // Resets every decoration an occupied seat can leave: head animation, border, badges,
        // magic, VIP, mute icon, selection, beckoning, name and ripple.
        findViewById<AvatarView?>(R.id.avatar)?.anim = 0
        findViewById<AvatarView?>(R.id.avatar)?.removeBorder()
        findViewById<NobilityView?>(R.id.nobilityView)?.gone()
        findViewById<AppCompatImageView?>(R.id.sVipView)?.gone()
        magicId = null
        cleanJob?.cancel()
        removeMagic()
        removeCleanMagic()
        removeVip()
        hideMicMute("showClose")
        hideSelected()
        setBeckoning(null, false)
        findViewById<UserNameView?>(R.id.nick)?.clear()
        resetRipple()
    }


    // Empty seat, with the same resolution as showClose but using imgSeatEmpty, avatarHolder and
    // ic_seat_add, then the same full reset.
    fun showEmpty() {

        val headView = findViewById<AvatarView?>(R.id.avatar)?.headView
        if (headView != null) {
            headView.clear()
            var holder = R.mipmap.ic_seat_add
            if (RoomDataCenter.getInstance().isRoomTheme()) {
                if (RoomDataCenter.getInstance().imgSeatEmpty.isNullOrBlank()) {
                    if (!AppUtil.checkActivityDestroy(context)) {
                        Glide.with(context).clear(headView)
                        if (avatarHolder != null) {
                            holder = avatarHolder ?: R.mipmap.ic_seat_add
                        }
                        headView.setImageResource(holder)
                    }
                } else {
                    headView.loadUrlWithNoPlaceHolder(
                        RoomDataCenter.getInstance().imgSeatEmpty
                    )

                }
            } else {
                if (!AppUtil.checkActivityDestroy(context)) {
                    Glide.with(context).clear(headView)
                    if (avatarHolder != null) {
                        holder = avatarHolder ?: R.mipmap.ic_seat_add
                    }
                    headView.setImageResource(holder)
                }
            }
        }

        findViewById<AvatarView?>(R.id.avatar)?.anim = 0
        findViewById<AvatarView?>(R.id.avatar)?.removeBorder()
        findViewById<NobilityView?>(R.id.nobilityView)?.gone()
        findViewById<AppCompatImageView?>(R.id.sVipView)?.gone()
        findViewById<UserNameView?>(R.id.nick)?.clear()
        resetRipple()
        magicId = null
        cleanJob?.cancel()
        removeMagic()
        removeCleanMagic()
        removeVip()
        hideMicMute("showEmpty")
        hideSelected()
        setBeckoning(null, false)
    }


    override fun setAvatarHolder(res: Int) {
        this.avatarHolder = res
    }

    override fun setLockHolder(res: Int) {
        this.lockHolder = res
    }

    override fun setBorderEnabled(enabled: Boolean) {
        this.borderEnabled = enabled
    }


    // Sets the flag drawable as background and makes it visible; hideFlag removes it with GONE.
    override fun showFlag(icon: Int) {
        findViewById<View?>(R.id.flagView)?.setBackgroundResource(icon)
        findViewById<View?>(R.id.flagView)?.visibility = View.VISIBLE
    }

    override fun hideFlag() {
        findViewById<View?>(R.id.flagView)?.visibility = View.GONE
    }

    // from is only used for logging; showLocalMute picks the self icon when true and the others
    // icon when false. mic_close is looked up as non-null, so the layout must contain it.
    override fun showMicMute(from : String, showLocalMute: Boolean) {

        DebugLog.e("","_")
        DebugLog.e("","showMicMute --> seatNumber = $seatNumber , from = $from")

        findViewById<AppCompatImageView>(R.id.mic_close).visibility = View.VISIBLE
        if (showLocalMute) {
            findViewById<AppCompatImageView>(R.id.mic_close)
                .setImageResource(R.mipmap.mic_close_by_self_img)
        } else {
            findViewById<AppCompatImageView>(R.id.mic_close)
                .setImageResource(R.mipmap.mic_close_by_others_img)
        }
    }

    // Refreshes the icon from isLocalMute alone; seat, admin and remote mute flags are not
    // consulted here.
    fun updateLoaclMicMuted(seatUser : RoomUser) {
        if (seatUser.isLocalMute) {
            showMicMute("local mic change",true)
        } else {
            hideMicMute("local mic change")
        }
    }

    // Hides the mute icon; from is only used for logging.
    override fun hideMicMute(from : String) {

        DebugLog.e("","_")
        DebugLog.e("","hideMicMute --> seatNumber = $seatNumber , from = $from")
        findViewById<AppCompatImageView>(R.id.mic_close).visibility = View.GONE
    }

    override fun showSelected() {
        // Selection is drawn as the avatar root's background; hideSelected clears it by setting
        // null.
        findViewById<AvatarView?>(R.id.avatar)?.getAvatarRootView()?.background = context?.resources?.getDrawable(R.mipmap.ic_seat_selected)
    }

    override fun hideSelected() {
        findViewById<AvatarView?>(R.id.avatar)?.getAvatarRootView()?.background = null
    }

    override fun playEmoji(gifUrl: String, emojiResultUrl: Array<String>?) {

        // Pending hide and result jobs are cancelled first so an earlier emoji's timers cannot
        // hide this one.
        emojiJob?.cancel()
        emojiCancelJob?.cancel()

        // Stops and empties the current animation and hides the result list and avatar shadow
        // before the new emoji is shown.
        findViewById<SVGAImageView>(R.id.emojiIv)?.run {
            stopAnimation(true)
            setVideoItem(null, null)
        }
        findViewById<RecyclerView>(R.id.emojiResultRv)?.gone()

        findViewById<AvatarView?>(R.id.avatar)?.hideShadow()
        findViewById<SVGAImageView?>(R.id.emojiIv)?.visible()   //显示表情动画

        if (gifUrl.startsWith("")) {
            // SVGA path: the callback clears the view when playback ends.
            findViewById<SVGAImageView>(R.id.emojiIv).callback = object : SVGACallback {
                override fun onPause() {
                }

                override fun onFinished() {
                    findViewById<SVGAImageView>(R.id.emojiIv)?.run {
                        stopAnimation(true)
                        setVideoItem(null, null)
                    }
                }

                override fun onRepeat() {
                }

                // Checked on every frame: once the seat has no user id (vacated, or user dropped
                // on detach) the animation is stopped mid-play.
                override fun onStep(frame: Int, percentage: Double) {

                    if (getSeatUser().userId.isBlank()) {
                        findViewById<SVGAImageView>(R.id.emojiIv)?.run {
                            stopAnimation(true)
                            setVideoItem(null, null)
                        }
                    }
                }

            }
            // Plays twice, and FillMode.Clear leaves the view blank afterwards.
            findViewById<SVGAImageView?>(R.id.emojiIv)?.loops = 2
            findViewById<SVGAImageView?>(R.id.emojiIv)?.fillMode = SVGAImageView.FillMode.Clear
            findViewById<SVGAImageView?>(R.id.emojiIv)?.apply {
                SimpleSVGAManage.decodeFromURLAndAutoPlay(
                    this,
                    gifUrl
                )
            }
        }else{
            try {
                // GIF path: Glide fetches the file with a 60 * 1000 = 60000 ms timeout, then it is
                // decoded into a GifDrawable with loop count 0 and hiddenEmoji schedules its
                // removal.
                Glide.with(context)
                    .asFile()
                    .load(StringUtil.getImageUrl(gifUrl, ""))
                    .timeout(60 * 1000)
                    .into(object : CustomTarget<File>() {
                        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                            try {
                                findViewById<AvatarView?>(R.id.avatar)?.showShadow()
                                val gifDrawable = GifDrawable(resource)
                                gifDrawable.loopCount = 0
                                findViewById<SVGAImageView>(R.id.emojiIv).setImageDrawable(gifDrawable)
                                hiddenEmoji(emojiResultUrl)
                            }catch (e : Exception){
                                // Both Exception and Error are caught, so a file that fails to
                                // decode leaves the view empty instead of crashing.
                                e.printStackTrace()
                            }catch (e : Error){
                                e.printStackTrace()
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Same playback as the SVGA path of playEmoji but decoded from bundled assets; no result list
    // and no hide timer are used.
    fun playLocalAssets(localSvgaUrl: String) {

        emojiJob?.cancel()
        emojiCancelJob?.cancel()

        findViewById<SVGAImageView>(R.id.emojiIv)?.run {
            stopAnimation(true)
            setVideoItem(null, null)
        }

        findViewById<AvatarView?>(R.id.avatar)?.hideShadow()
        findViewById<SVGAImageView?>(R.id.emojiIv)?.visible()   //显示表情动画
        findViewById<SVGAImageView>(R.id.emojiIv).callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                findViewById<SVGAImageView>(R.id.emojiIv)?.run {
                    stopAnimation(true)
                    setVideoItem(null, null)
                }
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {

                if (getSeatUser().userId.isBlank()) {
                    findViewById<SVGAImageView>(R.id.emojiIv)?.run {
                        stopAnimation(true)
                        setVideoItem(null, null)
                    }
                }
            }

        }
        findViewById<SVGAImageView?>(R.id.emojiIv)?.loops = 2
        findViewById<SVGAImageView?>(R.id.emojiIv)?.fillMode = SVGAImageView.FillMode.Clear
        findViewById<SVGAImageView?>(R.id.emojiIv)?.apply {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlay(
                this,
                localSvgaUrl
            )
        }
    }


    // Width basis for the emoji result list; it stays 0 until setMWidth is called, which gives a 0
    // by 0 list.
    fun getMWidth(): Int {
        return mWidth
    }

    fun setMWidth(mWidth: Int) {
        this.mWidth = mWidth
    }

    internal var mWidth = 0

    // After emojiAnimationTime on the IO dispatcher, switches to Main to hide the emoji view, then
    // shows the result images if there are any and schedules their removal.
    private fun hiddenEmoji(resultUrl: Array<String>?) {
        val job =
            RoomDataCenter.getInstance().getController().mContext?.get()?.lifecycleScope?.let { scope ->
                CoroutinesUtil.launchIO(scope, {
                    delay(emojiAnimationTime)
                    withContext(Dispatchers.Main) {
                        findViewById<SVGAImageView?>(R.id.emojiIv)?.let {
                            release()
                            it.gone()
                        }
                        // With no results, only the shadow and the list are hidden and the method
                        // ends.
                        if (resultUrl.isNullOrEmpty()) {
                            findViewById<AvatarView?>(R.id.avatar)?.hideShadow()
                            findViewById<RecyclerView>(R.id.emojiResultRv)?.gone()
                            return@withContext
                        }
                        if (context == null) return@withContext
                        // Stops when the hosting activity is finishing or destroyed, so no adapter
                        // is attached to a dying screen.
                        if ((context as BaseActivity).isFinishing || (context as BaseActivity).isDestroyed) return@withContext

                        findViewById<RecyclerView>(R.id.emojiResultRv)?.let {
                            it.visible()
                            val urlList = resultUrl.toList()
                            val itemWidth: Int
                            // Sizing: two or more results keep itemWidth = mWidth (300 gives a 300
                            // by 300 list); a single result gets 300 * 0.66 = 198.0, divided by 1,
                            // giving 198.
                            if (urlList.size > 1) {
                                itemWidth = mWidth
                            } else {
                                val maxWidth = mWidth * 0.66
                                itemWidth = (maxWidth / urlList.size).toInt()
                            }
                            val lp = it.layoutParams
                            lp.width = itemWidth
                            lp.height = itemWidth
                            it.layoutParams = lp
                            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL,false)
                            // The adapter also receives the full mWidth, independent of the list
                            // size chosen above.
                            it.setAdapter(RoomSeatViewResultImgAdapter(listOf(*resultUrl), mWidth))

                            // After emojiResultTime the list is hidden again; the job is stored in
                            // emojiCancelJob so the next emoji can cancel it.
                            val resultJob = RoomDataCenter.getInstance().getController().mContext?.get()?.lifecycleScope?.let { resultScope ->
                                CoroutinesUtil.launchMainDelay(resultScope, {
                                    // 延迟隐藏
                                    it.findViewById<RecyclerView>(R.id.emojiResultRv)?.gone()
                                    it.findViewById<AvatarView?>(R.id.avatar)?.hideShadow()
                                }, emojiResultTime)
                            }
                            emojiCancelJob = resultJob

                        }
                    }
                })
            }
        // Null when the controller's lifecycleScope is unavailable; then nothing hides the GIF.
        emojiJob = job
    }

    private fun removeVip() {
        findViewById<VipView?>(R.id.vipView)?.gone()
    }

    // The timer is hidden first and shown again only for a non-null time on a seat whose user has
    // a non-blank userId; with a null user the method returns at once.
    override fun setBeckoning(time: Long?, isFirst: Boolean) {
        findViewById<BeckoningTextView?>(R.id.beckoningTv)?.let {
            it.visibility = View.GONE
            //主播时间显示
            time?.let { t ->
                if (user == null) return
                if (user!!.userId.isBlank()) return@let
                it.setValue(t, isFirst)
                it.visibility = View.VISIBLE
            }
        }

    }

    override fun setNickTextColor(color: Int) {
        findViewById<UserNameView?>(R.id.nick)?.setTextColor(color)
    }

    override fun setNickTextSize(size: Float) {
        findViewById<UserNameView?>(R.id.nick)?.setTextSize(size)
    }

    // Shows number + 1 (0 shows "1") with padding cleared; null hides the tag.
    override fun setTag(number: Int?) {

        findViewById<TextView?>(R.id.tagTv)?.let {
            number?.let { n ->
                it.setPadding(0, 0, 0, 0)
                it.text = (n + 1).toString()
                it.visibility = View.VISIBLE
            } ?: run { it.visibility = View.GONE }
        }
    }

    override fun updateBeckoning(index: Int?) {

    }

    // Returns this same view as the RoomSeat's view.
    override fun getView() : RoomSeatView {
        return this
    }

    // Waits 500 ms, then registers a one-shot global layout listener so the position is read after
    // layout is complete.
    override fun getLocation() {
        postDelayed({
            val observer = viewTreeObserver
            observer?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // 获取在整个屏幕内的绝对坐标，注意这个值是要从状态栏开始算的
                    val location = IntArray(2)
                    // Coordinates are absolute on screen, counted from the top including the
                    // status bar, stored under seatNumber; width is stored twice, so the seat is
                    // treated as square.
                    this@RoomSeatView.getLocationOnScreen(location)
                    RoomDataCenter.getInstance().seatLocation?.put(seatNumber, location)
                    RoomDataCenter.getInstance().seatWidthAndHeight?.put(seatNumber, intArrayOf(width, width))

                    viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }

            })
        }, 500)
    }

    // True when there is no user or its userId is null or empty.
    override fun isEmpty(): Boolean {
        return user?.userId.isNullOrEmpty()
    }

    override fun startRipple() {
        // The start is posted, so it runs on the UI thread after pending layout work; stopRipple
        // does the same.
        findViewById<RippleViewV2?>(R.id.ripple)?.post {
            findViewById<RippleViewV2?>(R.id.ripple)?.startRippleAnimation()
        }
    }

    override fun stopRipple() {
        findViewById<RippleViewV2?>(R.id.ripple)?.post {
            findViewById<RippleViewV2?>(R.id.ripple)?.stopRippleAnimation()
        }
    }

    override fun resetRipple() {
        // Reset runs at once rather than being posted, unlike start and stop.
        findViewById<RippleViewV2?>(R.id.ripple)?.resetRippleAnimation()
    }


    // 初始化 CP好友 View
    private fun initCPUserView(userInfo  : CPUserInfo) {
        // CP avatar and svip badge are both made square at half of avatarLayout's width; a width
        // of 120 gives 60 by 60.
        try {
            // 调整 sVip 和 CP 的视图大小
            val params = findViewById<AvatarView>(R.id.cpAvatar).layoutParams as ViewGroup.MarginLayoutParams
            params.run {
                width = (findViewById<ConstraintLayout>(R.id.avatarLayout).width * 0.5F).toInt()
                height = (findViewById<ConstraintLayout>(R.id.avatarLayout).width * 0.5F).toInt()
            }
            val params2 = findViewById<AppCompatImageView>(R.id.sVipView).layoutParams as ViewGroup.MarginLayoutParams
            params2.run {
                width = (findViewById<ConstraintLayout>(R.id.avatarLayout).width * 0.5F).toInt()
                height = (findViewById<ConstraintLayout>(R.id.avatarLayout).width * 0.5F).toInt()
            }

            DebugLog.e("","${seatNumber} --> 麦上用户头像宽度 = ${findViewById<ConstraintLayout>(R.id.avatarLayout).width} , CP好友头像视图宽度 = ${params.width}${params2.width}")

            // 没有头像框时，调整 CP好友 View 的 bottomMargin
            if(!userInfo.hasHeaderDress()) {
                // Without a head dress the CP avatar is pulled down by half the unused 30 percent:
                // height 60 gives -(60 - 42) / 2 = -9; with a head dress the margin is 0.
                params.bottomMargin = -(params.height - (params.height * 0.7F).toInt())/2
                DebugLog.e("","bottomMargin = ${params.bottomMargin}")
            }
            else params.bottomMargin = 0

            // 显示 CP好友头像
            findViewById<AvatarView>(R.id.cpAvatar).visible()
            // Loads the partner's head image and border into the CP avatar; any exception in this
            // setup is swallowed, leaving the view as it was.
            val avatar = userInfo.userHead
            findViewById<AvatarView>(R.id.cpAvatar).updateAvatar(avatar,"")
            findViewById<AvatarView>(R.id.cpAvatar).updateBorder(userInfo.userHeaderDressAnimationUrl , userInfo.userHeaderDressImageUrl)

        } catch (e: Exception) {
        }
    }
}
