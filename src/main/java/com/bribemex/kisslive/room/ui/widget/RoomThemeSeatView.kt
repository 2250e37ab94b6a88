/*
 * Builds the seat area of a themed voice room from a theme cached in MMKV and keeps it in step
 * with the room's live data. onFinishInflate registers the view with EventBus and the room
 * observers, then getSeatsData picks the theme and skin entries whose ids match RoomDataCenter, or
 * asks the controller to refresh them and retries. initSeat lays out one RoomSeatView per
 * configured seat, stores each seat's normal and in-game coordinates in seatCoordinateMap, then
 * getAllConnect adds SVGA connectors between neighbouring seats in one row. Seat users are routed
 * by their seat number to the same index in seatViews, which also drives seatAgoraMap for speaker
 * ripples, the relation connectors and the CP and friend animations. startAnim swaps every seat
 * between its two coordinates when a game or video shows, and onDetachedFromWindow unregisters the
 * view and drops its views.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventInitSeatUserForMinimizedReturn
import com.bribemex.kisslive.eventbus.EventRefreshRoomSeatUI
import com.bribemex.kisslive.eventbus.EventRefreshSeatLocalMuteMic
import com.bribemex.kisslive.eventbus.EventRoomAttentionOrJoinUpdate
import com.bribemex.kisslive.eventbus.EventRoomNetBrokenReConnect
import com.bribemex.kisslive.eventbus.EventRoomSeatSelected
import com.bribemex.kisslive.eventbus.EventRoomThemeOnLineUserChange
import com.bribemex.kisslive.eventbus.EventRoomThemeSeatUnLock
import com.bribemex.kisslive.eventbus.EventShowSeatGroupSvg
import com.bribemex.kisslive.eventbus.EventViewInflate
import com.bribemex.kisslive.model.RoomSeatCoordinate
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.RelationApi
import com.bribemex.kisslive.net.bean.entity.RoomSkinEntity
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity
import com.bribemex.kisslive.net.bean.entity.RoomThemeSeatEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.double_cp_anim_frequency_control.VCRDoubleCPAnimFrequencyControlManage
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.model.RoomUserAnimation
import com.bribemex.kisslive.room.model.RoomUserRelation
import com.bribemex.kisslive.room.observer.RoomActionBarListener
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomMemberCacheObserver
import com.bribemex.kisslive.room.observer.RoomSeatDataListener
import com.bribemex.kisslive.room.observer.RoomSkinListener
import com.bribemex.kisslive.room.observer.RoomThemeSeatListener
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.room.video_room.VideoRoomListener
import com.bribemex.kisslive.sud.config.RoomGameListener
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomThemeOnlineListAdapter
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.PkInviteData
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.svgaNoPlaceHolder
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.opensource.svgaplayer.SVGAImageView
import me.hgj.jetpackmvvm.ext.util.CommonExtKt
import me.hgj.jetpackmvvm.ext.util.DensityExtKt
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomThemeSeatView : FrameLayout, RoomThemeSeatListener, RoomSeatDataListener, RoomSkinListener, RoomActionBarListener, RoomMemberCacheObserver, RoomGameListener, VideoRoomListener {

    /**
     * Theme entry whose topicId matched RoomDataCenter.roomThemeId on the last getSeatsData pass;
     * initSeat builds nothing while it is null.
     */
    private var currentThemeData : RoomThemeEntity? = null
    /**
     * Screen width taken in initSeat; with normalRootHeight it sizes seatViewRootLay and the seat
     * math, and it stays 0 until a theme with a non-zero size has been applied.
     */
    internal var normalRootWidth : Int = 0
    /**
     * Full height of the seat area, normalRootWidth times the theme's h/w ratio; startAnim
     * animates this view's height from or back to it.
     */
    private var normalRootHeight : Int = 0
    /**
     * Set from the theme's isShowAuditorium == 1; it gates the online-user grid and adds 120dp
     * (110 + 10) to the full height used by startAnim.
     */
    private var mShowAuditorium = false
    private var roomThemeOnlineListAdapter: RoomThemeOnlineListAdapter? = null
    /**
     * Seat views in theme order, with each index equal to that view's seatNumber, so a user's
     * seatNum can be used directly as an index. A new list is built by each initSeat, and the
     * field is null after detach.
     */
    private var seatViews : MutableList<RoomSeatView>? = null
    /**
     * One connector per pair of consecutive seat numbers that share the same y, rebuilt on each
     * getAllConnect call.
     */
    internal var connectViews : MutableList<ConnectView>? = null
    /**
     * Relation data per seat index, read by onSeatRelationShow. getAllConnect refills it from
     * RoomDataCenter, and onSeatRelationChange pads it to 15 empty entries when it is still empty.
     */
    private var seatRelations : MutableList<RoomUserRelation?> = ArrayList()

    /**
     * Width a seat shrinks to while a game shows; getX spaces the shrunken seats by this plus
     * seatMargin.
     */
    internal val showingGameSeatWidth = getDpInt(50)
    internal val seatMargin = getDpInt(5)
    /**
     * Height of a seat while a game shows. startAnim resets it to 1dp for billiards or carrom and
     * to 80dp otherwise, but the scaleY saved in seatCoordinateMap uses whatever value it held
     * when initSeat ran.
     */
    private var showingGameSeatHeight = getDpInt(80)

    /**
     * Copied from the theme; when it is non-blank, showChangeWallpaperBtn may show the random
     * wallpaper button to admins.
     */
    private var mRandomBgIds = ""

    //key : agoraUID, value : 麦位号
    val seatAgoraMap: ArrayMap<Int, Int> = ArrayMap()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)


    /**
     * Room listeners are unregistered only when no room id is set or the id equals
     * AppApplication.currentRoomId; otherwise they stay registered. Dropping seatViews and
     * connectViews turns later callbacks into no-ops.
     */
    override fun onDetachedFromWindow() {
        if(RoomDataCenter.instance.roomId.isNullOrBlank() || RoomDataCenter.instance.roomId == AppApplication.currentRoomId) {
            registerListener(false)
        }
        seatViews?.clear()
        seatViews = null
        connectViews?.clear()
        connectViews = null
        seatRelations.clear()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Marks each seat whose user id is in CommonInfoProvider.cacheSelectedSeatUserIds and unmarks
     * the rest; a null or empty set unmarks every seat. Because no threadMode is given, EventBus
     * calls this on the thread that posted the event.
     */
    @Subscribe
    fun onEvent(event: EventRoomSeatSelected) {
        val cacheSelectedSeatUserIds = CommonInfoProvider.cacheSelectedSeatUserIds
        if (cacheSelectedSeatUserIds.isNullOrEmpty()) {
            seatViews?.forEach {
                it.hideSelected()
            }
        } else {
            seatViews?.forEach {
                if (cacheSelectedSeatUserIds.contains(it.seatUser.userId)) {
                    it.showSelected()
                } else {
                    it.hideSelected()
                }
            }
        }
    }

    /**
     * EventBus throws if the same subscriber registers twice, hence the isRegistered check.
     * Listeners are registered before initView, so any callbacks that come while the seats are
     * being built already reach this view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        registerListener(true)
        initView()
    }

    /**
     * The online grid is shown only when the caller asks for it and the theme enables the
     * auditorium; in every other case it is hidden, and the method returns quietly if the layout
     * has no such RecyclerView.
     */
    private fun checkShowOnLineUser(show : Boolean) {
        if (show && mShowAuditorium) {
            setOnLineList()
        } else {
            gone(findViewById<RecyclerView>(R.id.theme_online_list) ?: return)
        }
    }

    /**
     * Finds the CP and close friends of a user who just took a seat among the users already
     * seated, then plays a room animation on every seat involved. Each seat view's user is
     * compared with the first cpRelationInfo entry and with every multiRelationList entry, and
     * matching seats are collected in a seatNumber-to-animation map. Example: a user joins seat 3
     * with a CP on seat 1 and a friend on seat 5, giving {1: CP, 5: friend}; isCp becomes true,
     * seat 3 gets the CP effect, and with three entries playEmoji runs.
     */
    @Synchronized
    private fun findMyCp(user : RoomUser) {
        DebugLog.e("GZHTUEMUNCVAFR", "_")
        DebugLog.e("GZHTUEMUNCVAFR", "_")
        DebugLog.e("GZHTUEMUNCVAFR", "有新用户上麦, 开始找寻 CP/挚友 关系 --> userId = ${user.userId}, nickName = ${user.nickName}")
        // A user-level switch; when it is off, no relation lookup happens at all.
        if (!VCRTurnOffSoundAnimManage.getPlayCPBestFriendAnimationSwitch()) {
            DebugLog.e("GZHTUEMUNCVAFR", "用户禁止播放 CP/挚友 动画，直接返回 ！！！")
            return
        }
        // No CP or friend animation plays while video mode is open or while noSudGameShowAnim is
        // false.
        if (VCRVideoModeManage.isVideoModeOpen || !RoomDataCenter.instance.noSudGameShowAnim) {
            DebugLog.e("GZHTUEMUNCVAFR", "房间处于【视频厅模式】or【全屏游戏模式】，直接返回 ！！！")
            return
        }
        val member = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, user.userId)
        if (member == null) {
            DebugLog.e("GZHTUEMUNCVAFR", "注意 : 本地没有用户 ${user.userId} 的 RoomUser 缓存 !!!")
        } else if (member.relationInfo == null) {
            DebugLog.e("GZHTUEMUNCVAFR", "注意 : 本地没有用户 ${user.userId} 的 RoomUser.relationInfo 缓存 !!!")
        } else {
            DebugLog.e("GZHTUEMUNCVAFR", "新上麦用户 ${user.userId} 本地有 RoomUser.relationInfo 缓存 , 开始查找当前麦上是否有其 CP/挚友 .")
        }

        // Relations come only from the RoomMemberCache entry; without it, or without relationInfo,
        // the method ends here after logging.
        member?.relationInfo?.let { originSeatABC ->
            val map = ConcurrentHashMap<Int, RoomUserAnimation>()               //key : seatNumber, value : cp动画url 或者 挚友svga
            var tempCpEffect = ""                                                                                                  //cp动画url
            var tempCpEffect2 = ""                                                                                                 //cp组合动画url
            var tempHeadImg1 = ""                                                                                                   //cp头像url
            var tempUserId1 = ""                                                                                                    //cp的userId
            var tempFriendEffect = ""                                                                                              //挚友svga
            seatViews?.forEach { seatView ->
                originSeatABC.cpRelationInfo?.let continue1@{ cpRelationList ->
                    if (cpRelationList.isEmpty()) {
                        return@continue1
                    }
                    // Only the first CP entry counts, so a member's other CP entries never produce
                    // an animation.
                    cpRelationList[0].let continue2@{ cpRelationInfo ->
                        if (cpRelationInfo.userId == seatView.seatUser.userId) {
                            tempCpEffect = cpRelationInfo.roomEffect.orEmpty()
                            tempCpEffect2 = cpRelationInfo.roomEffect2.orEmpty()
                            tempHeadImg1 = cpRelationInfo.headImg.orEmpty()
                            tempUserId1 = cpRelationInfo.userId.orEmpty()
                            DebugLog.e("GZHTUEMUNCVAFR", "找到1个 CP , cpUserId = ${seatView.seatUser.userId} , cpNickName = ${seatView.seatUser.nickName} ")
                            if (DebugLog.logIsOpen) {
                                DebugLog.e("GZHTUEMUNCVAFR", "tempCpEffect = ${StringUtil.getImageUrl(tempCpEffect, "")}")
                                DebugLog.e("GZHTUEMUNCVAFR", "tempCpEffect2 = ${StringUtil.getImageUrl(tempCpEffect2, "")}")
                                DebugLog.e("GZHTUEMUNCVAFR", "tempHeadImg1 = ${StringUtil.getImageUrl(tempHeadImg1, "")}")
                                DebugLog.e("GZHTUEMUNCVAFR", "tempUserId1 = ${StringUtil.getImageUrl(tempUserId1, "")}")
                            }
                            // If the same seat also matches a friend below, the friend entry
                            // overwrites this CP entry, because the multiRelationList block runs
                            // after it for each seat.
                            map[seatView.seatNumber] = RoomUserAnimation(true, cpRelationInfo.roomEffect.orEmpty())        //房间动画
                        }
                    }
                }

                originSeatABC.multiRelationList?.let continue1@{ multiRelationList ->
                    if (multiRelationList.isEmpty()) {
                        return@continue1
                    }
                    multiRelationList.forEach { multiRelationInfo ->
                        if (multiRelationInfo.userId == seatView.seatUser.userId) {
                            tempFriendEffect = multiRelationInfo.roomEffect.orEmpty()
                            DebugLog.e("GZHTUEMUNCVAFR", "找到1个 挚友 , friendUserId = ${seatView.seatUser.userId} , friendNickName = ${seatView.seatUser.nickName} ")
                            map[seatView.seatNumber] = RoomUserAnimation(false, multiRelationInfo.roomEffect.orEmpty())  //房间动画
                            // return@forEach ends only this lambda call, so the loop goes on, and
                            // a later entry with the same userId would overwrite the one written
                            // here.
                            return@forEach
                        }
                    }
                }
            }
            DebugLog.e("GZHTUEMUNCVAFR", "总共找到 ${map.size} 个 CP/挚友 .")
            val headImg0 = user.headImg.orEmpty()
            val userId0 = user.userId.orEmpty()
            var isCp = false
            // isCp becomes true if any collected seat is a CP, which decides whether the joining
            // user's own seat plays the CP effect or the friend effect.
            map.keys.forEach { seatNum ->
                if (map.containsKey(seatNum)) {
                    map[seatNum]?.let {
                        if (it.isCp) {
                            isCp = true
                        }
                    }
                }
            }
            // The joining user's own seat is added to the map under its parsed seat number, with
            // -99 when the seat text is missing or not a number.
            val seatNum = user.seat?.toIntOrNull() ?: -99
            map[seatNum] = RoomUserAnimation(isCp, if (isCp) tempCpEffect else tempFriendEffect)

            // A size above 1 means at least one partner was found besides the joining user's own
            // entry; if nobody matched, the map holds only that one entry and nothing plays.
            if (map.size > 1) {
                DebugLog.e("GZHTUEMUNCVAFR", "开始播放动画 ------------->")
                playEmoji(map)
                // With logging on, the pair's frequency limit is not checked, so the combined CP
                // animation shows on every match; otherwise VCRDoubleCPAnimFrequencyControlManage
                // must allow this pair of users.
                if (DebugLog.logIsOpen) {
                    if (headImg0.isNotBlank() && tempHeadImg1.isNotBlank() && tempCpEffect2.isNotBlank()) {
                        showSeatGroupCPSvg(EventShowSeatGroupSvg(headImg0, tempHeadImg1, tempCpEffect2), userId0, tempUserId1)
                    }
                } else {
                    if (headImg0.isNotBlank() && tempHeadImg1.isNotBlank() && tempCpEffect2.isNotBlank() &&
                        !VCRDoubleCPAnimFrequencyControlManage.isFrequencyRestricted(userId0, tempUserId1)
                    ) {
                        showSeatGroupCPSvg(EventShowSeatGroupSvg(headImg0, tempHeadImg1, tempCpEffect2), userId0, tempUserId1)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the connector views. Each old connector loses its SVGA item and is removed from its
     * parent before fresh lists are made, which keeps old connectors from piling up in
     * seatViewRootLay across theme reloads.
     */
    private fun getAllConnect() {
        connectViews?.forEach {
            it.connectView?.parent?.let {  parent ->
                if (parent is ViewGroup) {
                    it.connectView?.setVideoItem(null,null)
                    parent.removeView(it.connectView)
                }
            }
        }
        // The old connectors have been detached above and are built anew, with the relations the
        // room queue gave so far (also those that came before these seats, when the theme answers late).
        seatRelations = ArrayList()
        connectViews = ArrayList()
        seatViews?.forEachIndexed{ index, roomSeatView ->
            val nextIndex = index + 1
            if (nextIndex < (seatViews?.size ?: 0)) {
                // A connector is made only for seats whose numbers differ by exactly 1 and whose y
                // values are equal, meaning neighbours in the same row; seats that wrap to a new
                // row get no connector.
                val difference = (seatViews?.get(nextIndex)?.seatNumber ?: 0) - roomSeatView.seatNumber
                if (difference == 1) {
                    val top = seatViews?.get(nextIndex)?.y ?: -1f
                    if (top == roomSeatView.y) {
                        connectViews?.add(ConnectView(roomSeatView.seatNumber, seatViews?.get(nextIndex)?.seatNumber ?: -99,SVGAImageView(context).apply {
                            this@RoomThemeSeatView.findViewById<FrameLayout>(R.id.seatViewRootLay).addView(this)
                            // The connector is a square 40% of the seat width. Example in
                            // left-to-right layout: a seat at x=0 with mWidth=100 gives wh=40 and
                            // maxLeft=80. If the next seat is at x=120, then 140 > 80, so x = 80 +
                            // 30 - 20 = 90, which centres the connector at 110, halfway between
                            // 100 and 120.
                            val wh = (roomSeatView.mWidth * 0.4).toInt()
                            this.layoutParams = LayoutParams(wh, wh)
                            val left = seatViews?.get(nextIndex)?.x ?: 0f
                            val connectWh = (wh / 2).toFloat()
                            // Right-to-left mirrors the same rule: maxLeft is measured leftwards
                            // from the seat, and the connector sits midway when the gap allows.
                            if (AppUtil.isAr()) {
                                val maxLeft = roomSeatView.x - roomSeatView.mWidth + connectWh
                                this.x = if ((left + connectWh) < maxLeft) {
                                    ( left + connectWh ) + ((maxLeft - (left + connectWh)) / 2)
                                } else {
                                    left + connectWh
                                }
                            } else {
                                val maxLeft = roomSeatView.x + roomSeatView.mWidth - connectWh
                                this.x = if ((left + connectWh) > maxLeft) {
                                    maxLeft + ((left + connectWh -  maxLeft) / 2) - connectWh
                                } else {
                                    maxLeft
                                }
                            }
                            // The connector is centred vertically on the upper, square part of the
                            // seat, using mWidth as that part's height because the view itself is
                            // 1.6 times taller. Every connector starts hidden and only
                            // onSeatRelationShow makes it visible.
                            this.y = (roomSeatView.y + roomSeatView.mWidth / 2) - (wh / 2)
                            gone(this)
                        }))
                    }
                }
            }
            // One relation is kept per seat view, so a seatRelations index is the same as the seat
            // index.
            seatRelations.add(RoomDataCenter.instance.seatRelations["relationKey_$index"] ?: RoomUserRelation())
        }
        // Replays every seat's stored relation so that connectors for users already seated appear
        // at once on the new layout.
        seatRelations.indices.forEach { onSeatRelationShow(it) }
    }

    /**
     * Loads the skin and theme lists cached in MMKV. The skin pass only refreshes imgSeatEmpty.
     * The theme pass calls initSeat for each entry whose topicId equals roomThemeId and caches
     * that entry under a key made with the room id. If the list is blank, empty, or has no match,
     * it asks the controller to refresh theme and skin and runs again from that callback. A
     * non-empty list with a blank roomThemeId builds nothing and asks for nothing.
     */
    @SuppressLint("CheckResult")
    private fun getSeatsData(from: String) {
        val roomSkinString = (MMKVUtil.instance.decodePrimitive("room_skin_content", String::class.java) as String?) ?: ""
        if (!RoomDataCenter.instance.roomSkinId.isNullOrBlank() && roomSkinString.isNotBlank()) {
            GsonManager.getDefaultGson().fromJson<ArrayList<RoomSkinEntity?>>(roomSkinString, object : com.google.gson.reflect.TypeToken<MutableList<RoomSkinEntity?>?>() {}.type).let { roomSkinEntityList ->
                if (roomSkinEntityList.isNotEmpty()) {
                    roomSkinEntityList.forEach { roomSkinEntity ->
                        if(roomSkinEntity?.topicSkinId == RoomDataCenter.instance.roomSkinId) {
                            RoomDataCenter.instance.imgSeatEmpty = roomSkinEntity?.themeSeatEmpty ?: ""
                            // return@forEach only skips to the next entry, so a later entry with
                            // the same skin id would overwrite imgSeatEmpty.
                            return@forEach
                        }
                    }
                }
            }
        }
        val roomThemeString = (MMKVUtil.instance.decodePrimitive("room_theme_content", String::class.java) as String?) ?: ""
        if (roomThemeString.isNotBlank()) {
            val showOrHide: ArrayList<Boolean> = ArrayList()
            GsonManager.getDefaultGson().fromJson<ArrayList<RoomThemeEntity?>>(roomThemeString, object : com.google.gson.reflect.TypeToken<MutableList<RoomThemeEntity?>?>() {}.type).let { roomThemeListData ->
                if (roomThemeListData.isNotEmpty()) {
                    if (!RoomDataCenter.instance.roomThemeId.isNullOrBlank()) {
                        // Each matching entry calls initSeat, so duplicate topic ids would rebuild
                        // the seats once per duplicate.
                        roomThemeListData.forEach { roomThemeEntity ->
                            if(roomThemeEntity?.topicId == RoomDataCenter.instance.roomThemeId) {
                                showOrHide.add(true)
                                currentThemeData = roomThemeEntity
                                initSeat(from)
                                MMKVUtil.instance.encodePrimitive("roomThemeCacheTag${RoomDataCenter.instance.roomId ?: ""}", roomThemeEntity.toJson())
                            } else {
                                showOrHide.add(false)
                                return@forEach
                            }
                        }
                        // The refresh callback calls this method again with a label saying why,
                        // and the return stops this pass from doing anything further.
                        if(!showOrHide.contains(true)) {
                            RoomDataCenter.instance.controller.upToDataRoomThemeAndSkin  { getSeatsData("getSeatsData : 没有找到房间对应的主题") }
                            return
                        }
                    }
                } else {
                    RoomDataCenter.instance.controller.upToDataRoomThemeAndSkin  { getSeatsData("getSeatsData : roomThemeListData is empty List") }
                }
            }
        } else {
            RoomDataCenter.instance.controller.upToDataRoomThemeAndSkin  { getSeatsData("getSeatsData : roomThemeList is empty String") }
        }
    }

    /**
     * Public entry point that rebuilds the whole seat area from the cached theme; onFinishInflate
     * calls it, and onThemeUpdate goes through the same getSeatsData path.
     */
    fun initView() {
        getSeatsData("initView")
    }

    /**
     * Rebuilds every seat from currentThemeData. Old seat views are removed and seatViews is
     * replaced before wheatConfig is parsed. So a blank config, a missing activity behind
     * controller.mContext, or a zero theme size leaves an empty seat list with no seats on screen.
     */
    private fun initSeat(from: String) {
        DebugLog.e("BGJRFPNPFSXJ", "_")
        DebugLog.e("BGJRFPNPFSXJ", "RoomThemeSeatView.initSeat (重新创建所有的麦位组件) --> from = $from")
        currentThemeData?.let { data ->
            mRandomBgIds = data.randomBgIds
            showChangeWallpaperBtn()
            mShowAuditorium = data.isShowAuditorium == 1
            checkShowOnLineUser(mShowAuditorium)
            seatViews?.forEach { seatView ->
                seatView.parent?.let { parent ->
                    if (parent is ViewGroup) {
                        parent.removeView(seatView)
                    }
                }
            }
            seatViews = ArrayList()
            RoomDataCenter.instance.seatWidthAndHeight?.clear()
            (if (data.wheatConfig.isBlank()) null else GsonManager.getDefaultGson().fromJson<RoomThemeSeatEntity>(data.wheatConfig, object : com.google.gson.reflect.TypeToken<RoomThemeSeatEntity?>() {}.type))?.let { wheatConfig ->
                RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
                        if (wheatConfig.size?.w == 0.0 || wheatConfig.size?.h == 0.0) {
                            return@let
                        }
                        // Example: a theme size of w=375, h=300 gives a ratio of 0.8, so a screen
                        // width of 1080 gives normalRootHeight = 864 for seatViewRootLay.
                        val roomThemeWH = (wheatConfig.size?.h ?: 1.0) / (wheatConfig.size?.w ?: 1.0)
                        normalRootWidth = CommonExtKt.getScreenWidth(activity)
                        normalRootHeight = (normalRootWidth * roomThemeWH).toInt()
                        findViewById<FrameLayout>(R.id.seatViewRootLay).let { roomGiftRootLayer ->
                            val layoutParams = roomGiftRootLayer.layoutParams
                            layoutParams.width = normalRootWidth
                            layoutParams.height = normalRootHeight
                            roomGiftRootLayer.layoutParams = layoutParams
                        }

                        //可能是一组 可能是一张
                        val topicBgImgs = data.topicBgImg
                        if (topicBgImgs.isNullOrBlank()) {
                            findViewById<SVGAImageView>(R.id.bg)?.let { gone(it) }
                        } else {
                            mutableListOf<String?>().apply {
                                // Every non-blank entry of a comma list is loaded, in list order,
                                // into the one R.id.bg view and sized to the root; a blank value
                                // hides that view instead.
                                if (topicBgImgs.contains(",")) {
                                    topicBgImgs.split(",").let { this.addAll(it) }
                                } else {
                                    this.add(data.topicBgImg)
                                }
                            }.let { bgImgs ->
                                if (bgImgs.isNotEmpty()) {
                                    bgImgs.forEach { bgImg ->
                                        bgImg.takeIf { !it.isNullOrBlank() }?.also {
                                            (findViewById<SVGAImageView>(R.id.bg) ?: return@also).apply {
                                                this.layoutParams.width = normalRootWidth
                                                this.layoutParams.height = normalRootHeight
                                                this.svgaNoPlaceHolder(it)
                                                this.visible()
                                            }
                                        }
                                    }
                                } else {
                                    findViewById<SVGAImageView>(R.id.bg)?.let { gone(it) }
                                }
                            }
                        }

                        // Cleared here because each seat below adds a fresh pair of coordinates,
                        // and startAnim animates every pair still in this map.
                        RoomDataCenter.instance.seatCoordinateMap.clear()                              //游戏时保存麦位移动时的基本两个坐标对象
                        wheatConfig.seat?.forEachIndexed { index, seat1 ->
                            if (index == 0) {
                                // The first configured seat's anim setting is also stored as the
                                // room's onLineUserViewAnim.
                                RoomDataCenter.instance.onLineUserViewAnim = seat1.anim
                            }
                            seatViews?.let {
                                RoomSeatView(activity).apply {
                                    this.clipChildren = false
                                    this@RoomThemeSeatView.findViewById<FrameLayout>(R.id.seatViewRootLay)?.addView(this)
                                    // In right-to-left layouts positions are mirrored by
                                    // multiplying x by -1, so seats are placed with negative x
                                    // values.
                                    val direction = if(AppUtil.isAr()) {
                                        -1f
                                    } else {
                                        1f
                                    }
                                    val height = (seat1.h ?: 1.0) / (seat1.w ?: 1.0)
                                    // multiple is the root width in dp per theme unit; for a 360dp
                                    // screen and a theme width of 375 it is 0.96. A seat 60 units
                                    // wide then gives 57, and width is getDpInt(57) divided by
                                    // 0.7. If getDpInt(57) is 171, width ≈ 244.3 and marginLeft ≈
                                    // 36.6.
                                    val multiple = DensityExtKt.px2dp(this@RoomThemeSeatView, normalRootWidth) / (wheatConfig.size?.w ?: 1.0)
                                    val width = getDpInt((multiple * (seat1.w?.toDouble() ?: 1.0)).toInt()) / 0.7
                                    // The view is 1.6 times taller than the widened seat, scaled
                                    // by the seat's own h/w ratio from the config.
                                    val viewHeight = height * width * 1.6
                                    this.layoutParams = this.layoutParams.apply {
                                        this.width = width.toInt()
                                        this.height = viewHeight.toInt()
                                    }
                                    this.mWidth = width.toInt()
                                    val marginLeft = (width - getDpInt((multiple * (seat1.w ?: 1.0)).toInt())) / 2
                                    // Shifting left by marginLeft and up by the same amount keeps
                                    // the seat's configured area inside the larger view, with
                                    // equal padding on each side; in right-to-left layouts the
                                    // horizontal shift is mirrored.
                                    val left = (direction * getDpInt(((seat1.x ?: 1.0) * multiple).toInt())) - (direction * marginLeft)
                                    val top = getDpInt(((seat1.y ?: 1.0) * multiple).toInt()) - marginLeft

                                    this.x = left.toFloat()
                                    this.y = top.toFloat()
                                    // seatNumber equals the config index, which is what lets
                                    // onSeatUserChange and other handlers index seatViews by a
                                    // user's seatNum.
                                    this.seatNumber = index
                                    this.type = seat1.type
                                    this.num = seat1.num
                                    this.anim = seat1.anim
                                    // Every new seat starts with an empty RoomUser; real users are
                                    // applied after the loop.
                                    this.updateSeatUser("初始化麦位", RoomUser())
                                    val tempSeatView = this.view
                                    tempSeatView.setOnClickListener {
                                        // Fast second taps are dropped, so one tap cannot open two
                                        // dialogs or send two seat requests.
                                        if (SimpleFastDoubleClick.isFastDoubleClick()) {      //双击处理
                                            return@setOnClickListener
                                        }
                                        onSeatClick(tempSeatView)
                                    }
                                    // The key holds the normal position at scale 1, and the value
                                    // holds the in-game position from getX and getY. Its scale is
                                    // showingGameSeatWidth over width; for example, if
                                    // showingGameSeatWidth is 150 and width is 244.3, scaleX ≈
                                    // 0.61. Both entries keep only soft references to the seat
                                    // view.
                                    RoomDataCenter.instance.seatCoordinateMap.put(

                                            //key: 默认坐标
                                            RoomSeatCoordinate(
                                                    this.seatNumber,
                                                    left,
                                                    top,
                                                    1f,
                                                    1f,
                                                    SoftReference<RoomSeatView>(this)
                                            ),

                                            //value: 微缩态坐标
                                            RoomSeatCoordinate(
                                                    this.seatNumber,
                                                    this@RoomThemeSeatView.getX(this.seatNumber),
                                                    this@RoomThemeSeatView.getY(this.seatNumber),
                                                    showingGameSeatWidth.toFloat() / width.toFloat(),
                                                    showingGameSeatHeight.toFloat() / viewHeight.toFloat(),                //游戏时的缩放比
                                                    SoftReference<RoomSeatView>(this)
                                            )
                                    )
                                }.let { seatView ->
                                    seatViews?.add(seatView)
                                }
                            }
                        }
                        // Seats rebuilt after their users were known (a theme that answers late) show those users again
                        onSeatUserChange(ArrayList(RoomDataCenter.instance.mOnSeatUsers.values))

                        // Only when seat 0 is occupied after the replay above: the listener waits
                        // for the next global layout, removes itself so it runs once, and posts
                        // seat 0's avatar head view in EventViewInflate.
                        if ((seatViews?.size ?: 0) >= 1 && !seatViews?.get(0)?.seatUser?.userId.isNullOrBlank()) {
                            seatViews?.get(0)?.let {
                                it.viewTreeObserver?.addOnGlobalLayoutListener(object :
                                    ViewTreeObserver.OnGlobalLayoutListener {
                                    override fun onGlobalLayout() {
                                        seatViews?.get(0)?.let {
                                            it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                        }
                                        seatViews?.get(0)?.findViewById<AvatarView>(R.id.rsv_head_view)?.headView?.let {
                                            EventBus.getDefault().post(EventViewInflate("seat", it))
                                        }
                                    }
                                })
                            }
                        }

                        //加载房间背景
                        if (!data.bgImgUrl.isNullOrBlank()) {
                            // Background listeners are told only when the theme background differs
                            // from the room's own background, and each listener receives the same
                            // roomThemeBackgroundUrl value.
                            if (data.bgImgUrl != RoomDataCenter.instance.roomBackgroundUrl) {
                                RoomDataObserver.instance.roomBackgroundListener.forEach { listener ->
                                    RoomDataCenter.instance.roomThemeBackgroundUrl = data.bgImgUrl
                                    listener.onRoomBackgroundChange(0)
                                }
                            }
                        }

                        // Connectors are built last because their placement reads the x, y and
                        // mWidth values set on the seats above.
                        getAllConnect()
                    }
                }
            }
        }

    /**
     * Handles a tap on a seat. Room creators and admins get an option dialog on an empty seat and
     * user info on an occupied one. Other users get a toast on a locked empty seat, a seat request
     * on an open empty seat, and user info on an occupied one. The debug block only logs state.
     */
    private fun onSeatClick(seatView: RoomSeatView) {
        if (DebugLog.logIsOpen) {
            seatView.seatUser.let { seatInfo ->
                DebugLog.e("UZTOQBIYQJDLN", "_")
                DebugLog.e("UZTOQBIYQJDLN", "_")
                DebugLog.e("UZTOQBIYQJDLN", "RoomThemeSeatView : onSeatClick (点击一个麦位) --> seatNumber = ${seatView.seatNumber}, seatView = ${System.identityHashCode(seatView).toString(16)}, seatInfo = ${System.identityHashCode(seatInfo).toString(16)}")
                DebugLog.e("UZTOQBIYQJDLN", "version = ${seatInfo.version}" + " , seatState = ${seatInfo.seatState}" + " , userId = ${seatInfo.userId}" + " , nickName = ${seatInfo.nickName}" + "  ")
                DebugLog.e("UZTOQBIYQJDLN", "isMute (此麦位的 禁麦状态) = ${seatInfo.isMute}")
                DebugLog.e("UZTOQBIYQJDLN", "isLocalMuteAudio (登录用户自己静音状态) = ${RoomDataCenter.instance.muteSelf}")
                DebugLog.e("UZTOQBIYQJDLN", "isRemoteMute (登录用户是否被 禁麦) = ${RoomDataCenter.instance.isRemoteMute}")
                if (!TextUtils.isEmpty(seatInfo.userId)) {
                    DebugLog.e("UZTOQBIYQJDLN", "isMicMuted (麦上用户是否被 禁麦) = ${
                        RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, seatInfo.userId)?.isMicMuted?.toString() ?: "null"
                    }")
                }
            }
        }
        if (RoomDataCenter.instance.isRoomCreator() || RoomDataCenter.instance.isRoomAdmin()) {
            if (seatView.isEmpty()) {
                // seatStateInt 2 marks a locked seat: its dialog offers to open it and leaves out
                // the invite option.
                val title : String = if (seatView.seatUser.seatStateInt == 2) {
                    resources.getString(R.string.open_seat)
                } else {
                    resources.getString(R.string.close_seat)
                }
                val muteSeatOptionEnabled = RoomDataCenter.instance.isMuteSeatOptionEnabled
                // The mute option appears only when RoomDataCenter allows it, and it is labelled
                // by the seat's current isMute.
                val config = if (muteSeatOptionEnabled) {
                    if (seatView.seatUser.isMute) {
                        resources.getString(R.string.unmute)
                    } else {
                        resources.getString(R.string.mute)
                    }
                } else {
                    null
                }
                val dialog = DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
                    override fun onSelect(what: String) {
                        // A choice is matched by comparing its label with the same string
                        // resources used to build the dialog, so the labels passed below and these
                        // checks must stay the same.
                        if (what == resources.getString(R.string.invite_seat)) {
                            RoomDataCenter.instance.controller.showSeatInvite(seatView.seatNumber.toString())
                        } else if (what == resources.getString(R.string.close_seat) || what == resources.getString(R.string.open_seat)) {
                            AppApi.uploadBehavior("聊天室页面", null, "点击", "点击封闭座位",  null, null, RoomDataCenter.instance.roomInfo?.roomId)
                            // The second argument is true when the seat is currently locked, so
                            // the same option opens a locked seat and closes an open one.
                            RoomDataCenter.instance.controller.changeSeatState(seatView.seatNumber, seatView.seatUser.seatStateInt == 2)
                        } else if (what == resources.getString(R.string.apply_seat)) {
                            if (RoomDataCenter.instance.isMeOnSeat()) {
                                if (DebugLog.logIsOpen) {
                                    DebugLog.e("BGJRFPNPFSXJ", "_")
                                    DebugLog.e("BGJRFPNPFSXJ", "用户在麦状态下, 点击一个空麦位 -->")
                                    RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, UserAccountProvider.instance().getUserId())?.let { member1 ->
                                        DebugLog.e("BGJRFPNPFSXJ", "在房间成员列表中, 找到了登录用户 --> seat = ${member1.seat}")
                                    } ?: DebugLog.e("BGJRFPNPFSXJ", "在房间成员列表中, 没有找到了登录用户, 异常了 !!!")
                                    this@RoomThemeSeatView.seatViews?.find { seatView1 ->
                                        seatView1.user?.userId == UserAccountProvider.instance().getUserId()
                                    }?.let { seatView1 ->
                                        DebugLog.e("BGJRFPNPFSXJ", "在麦位组件列表中(seatViews), 找到了登录用户 --> seat = ${seatView1.user?.seat}")
                                    } ?: DebugLog.e("BGJRFPNPFSXJ", "在麦位组件列表中(seatViews), 没有找到了登录用户, 异常了 !!!")
                                    RoomDataCenter.instance.mOnSeatUsers[UserAccountProvider.instance().getUserId()]?.let { roomUser ->
                                        DebugLog.e("BGJRFPNPFSXJ", "在麦上用户列表中(mOnSeatUsers), 找到了登录用户 --> seat = ${roomUser.seat}")
                                    } ?: DebugLog.e("BGJRFPNPFSXJ", "在麦上用户列表中(mOnSeatUsers), 没有找到了登录用户, 异常了 !!!")
                                }
                                // A user already seated asks to move from their current seat. That
                                // seat comes first from the member cache, then from the seat view
                                // showing their id, and 999 is used when neither gives a seat 0 or
                                // higher.
                                val seatNum = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, UserAccountProvider.instance().getUserId())?.seat?.toIntOrNull() ?: (this@RoomThemeSeatView.seatViews?.find { seatView1 ->
                                    seatView1.user?.userId == UserAccountProvider.instance().getUserId()
                                }.let { if (it != null && it.seatNumber >= 0) it.seatNumber else 999 })
                                RoomDataCenter.instance.controller.applyToAudioLink(seatNum, seatView.seatNumber)
                                AppApi.uploadBehavior("聊天室页面", null, "点击", "上麦", seatView.seatNumber.toString(), null, RoomDataCenter.instance.roomInfo?.roomId)
                            } else {
                                RoomDataCenter.instance.controller.applyToAudioLink(seatView.seatNumber)
                                AppApi.uploadBehavior("聊天室页面", null, "点击", "上麦", seatView.seatNumber.toString(), null, RoomDataCenter.instance.roomInfo?.roomId)
                            }
                        } else if (what == resources.getString(R.string.mute) || what == resources.getString(R.string.unmute)) {
                            AppApi.uploadBehavior("聊天室页面", null, "点击", "点击静音座位", null, null, RoomDataCenter.instance.roomInfo?.roomId)
                            // Sends the opposite of the seat's current isMute, so each tap toggles
                            // the seat's mute state.
                            RoomDataCenter.instance.controller.seatMute(seatView.seatNumber, seatView.seatUser.isMute.not())
                        }
                    }

                }, resources.getString(R.string.apply_seat), if (seatView.seatUser.seatStateInt == 2) null else resources.getString(R.string.invite_seat), title, config)
                // createFilterDialog may return null, and in that case nothing is shown.
                if (dialog != null) {
                    dialog.show(RoomDataCenter.instance.controller.fragmentManager,"seat_click", RoomDataCenter.instance.controller.mContext?.get())
                }
            } else {
                RoomDataCenter.instance.controller.getUserInfo(seatView.seatUser.userId.orEmpty(), seatView.seatUser.svipLevel)
            }
        } else {
            if (seatView.isEmpty()) {
                if (seatView.seatUser.seatStateInt == 2) {
                    resources.getString(R.string.seat_locked).toast()
                } else {
                    if(RoomDataCenter.instance.isMeOnSeat()) {
                        // Same seat-move lookup as in the admin dialog: member cache, then seat
                        // views, then 999.
                        val seatNum = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, UserAccountProvider.instance().getUserId())?.seat?.toIntOrNull() ?: (this@RoomThemeSeatView.seatViews?.find { seatView1 ->
                            seatView1.user?.userId == UserAccountProvider.instance().getUserId()
                        }.let { if (it != null && it.seatNumber >= 0) it.seatNumber else 999 })
                        RoomDataCenter.instance.controller.applyToAudioLink(seatNum, seatView.seatNumber)
                        AppApi.uploadBehavior("聊天室页面", null,  "点击", "上麦", seatView.seatNumber.toString(), null, RoomDataCenter.instance.roomInfo?.roomId)
                    } else {
                        RoomDataCenter.instance.controller.applyToAudioLink(seatView.seatNumber)
                        AppApi.uploadBehavior("聊天室页面", null, "点击", "上麦",  seatView.seatNumber.toString(), null, RoomDataCenter.instance.roomInfo?.roomId)
                    }
                }
            } else {
                RoomDataCenter.instance.controller.getUserInfo(seatView.seatUser.userId.orEmpty(), seatView.seatUser.svipLevel)
            }
        }
    }

    /**
     * Hides the connector on each side of the seat, meaning the pair (num-1, num) and the pair
     * (num, num+1). It also clears their click handler and SVGA item. Entries without a view are
     * skipped by returning from that loop call.
     */
    @Synchronized
    private fun onSeatRelationRemove(num: Int) {
        DebugLog.e("DRMJVONTJALPGWV", "onSeatRelationRemove --> currentNum = $num")
        connectViews?.forEach {
            if (it.leftNum == num - 1 && it.rightNum == num) {
                it.connectView?.setOnClickListener(null)
                gone(it.connectView ?: return@forEach)
                it.connectView?.setVideoItem(null,null)
            } else if (it.leftNum == num && it.rightNum == num + 1) {
                it.connectView?.setOnClickListener(null)
                gone(it.connectView ?: return@forEach)
                it.connectView?.setVideoItem(null,null)
            }
        }
    }

    /**
     * Shows or hides the connectors beside the seat at index currentNum, using
     * seatRelations[currentNum]. A neighbour counts only when the view at the neighbouring index
     * shows the relation's user id, and its seatNum is then read. Example: index 2 holds
     * rightUserId, and seat 3 shows that user, so currentSeatA=2 and rightSeat=3; 3-2 is 1, so
     * connector (2,3) gets rightSeatEffect. A null relation or an index past seatRelations does
     * nothing, and exceptions are printed.
     */
    @Synchronized
    private fun onSeatRelationShow(currentNum: Int) {
        DebugLog.e("DRMJVONTJALPGWV", "onSeatRelationShow --> currentNum = $currentNum")
        try {
            if (seatRelations.size > currentNum) {
                val relation = seatRelations[currentNum] ?: return
                var leftNum = -1
                if (!relation.leftUserId.isNullOrBlank() && currentNum - 1 >= 0 && (seatViews?.size ?: 0) > currentNum - 1) {
                    seatViews?.get(currentNum - 1)?.user?.let { roomUser ->
                        if (roomUser.userId == relation.leftUserId) {
                            leftNum = roomUser.seatNum ?: -1
                        }
                    }
                }
                var currentSeat = -1
                var currentSeatA = -1
                if (!relation.currentUserId.isNullOrBlank()) {
                    seatViews?.get(currentNum)?.user?.let { roomUser ->
                        if (roomUser.userId == relation.currentUserId) {
                            currentSeat = roomUser.seatNum ?: -1
                            currentSeatA = currentSeat
                        }
                    }
                }
                var rightSeat = -1
                if (!relation.rightUserId.isNullOrBlank() && (seatViews?.size ?: 0) > currentNum + 1) {
                    seatViews?.get(currentNum + 1)?.user?.takeIf {
                        it.userId == relation.rightUserId
                    }?.let {
                        rightSeat = it.seatNum ?: -1
                    }
                }

                // At least one side must have seat numbers that differ by exactly 1; the loop
                // below then matches connectors by their exact leftNum and rightNum pair.
                if ((leftNum != -1 && currentSeat != -1 && (currentSeat - leftNum) == 1) || (currentSeatA != -1 && rightSeat != -1 && (rightSeat - currentSeatA) == 1)) {
                    connectViews?.forEach { connectView ->
                        if (leftNum == connectView.leftNum && currentSeat == connectView.rightNum) {          //左边
                            // A dismissed relation hides the connector, even if an effect url is
                            // still present.
                            if (relation.leftRelationDismiss == true) {
                                connectView.connectView?.let { gone(it) }
                                connectView.connectView?.setVideoItem(null,null)
                            } else if (!relation.leftSeatEffect.isNullOrBlank()) {
                                connectView.connectView?.apply {
                                    val leftUserId = relation.leftUserId
                                    val currentUserId = relation.currentUserId

                                    val mOnSeatUsers = RoomDataCenter.instance.mOnSeatUsers
                                    // Before the effect plays, both users must be in mOnSeatUsers
                                    // with the same seat numbers read from the views; if the view
                                    // and room data disagree, the connector is hidden instead.
                                    if (leftUserId.isNullOrBlank() ||
                                        currentUserId.isNullOrBlank() ||
                                        mOnSeatUsers.keys.none { it == leftUserId } ||
                                        mOnSeatUsers.keys.none { it == currentUserId } ||
                                        mOnSeatUsers.none { it.key == leftUserId && it.value.seatNum == leftNum } ||
                                        mOnSeatUsers.none { it.key == currentUserId && it.value.seatNum == currentSeat }
                                    ) {
                                        gone(this)
                                        this.setVideoItem(null,null)
                                        return@apply
                                    }

                                    DebugLog.e("DRMJVONTJALPGWV", "leftNum = ${connectView.leftNum} , rightNum = ${connectView.rightNum} , leftSeatEffect = ${relation.leftSeatEffect}")
                                    this.svgaNoPlaceHolder(relation.leftSeatEffect, "_50x50_0_100")

                                    this.setOnClickListener {
                                        //点击弹出两个人的信息
                                        showRelationDialog(relation.leftUserId, relation.currentUserId)
                                    }
                                    // The connector becomes visible only when no game hides the
                                    // animations and video mode is off; otherwise it is loaded but
                                    // left hidden.
                                    if (RoomDataCenter.instance.noSudGameShowAnim && !VCRVideoModeManage.isVideoModeOpen) {
                                        this.visible()
                                    }
                                }
                            }
                        }
                        if (currentSeatA == connectView.leftNum && rightSeat == connectView.rightNum) {          //右边
                            if (relation.rightRelationDismiss == true) {
                                // The right side follows the same rules as the left: dismissal
                                // hides it, a mismatch between views and mOnSeatUsers hides it,
                                // and otherwise the effect loads and the connector shows when
                                // games and video allow.
                                gone(connectView.connectView ?: return@forEach)
                                connectView.connectView?.setVideoItem(null,null)
                            } else if (!relation.rightSeatEffect.isNullOrBlank()) {
                                connectView.connectView?.apply {
                                    val currentUserId = relation.currentUserId
                                    val rightUserId = relation.rightUserId

                                    val mOnSeatUsers = RoomDataCenter.instance.mOnSeatUsers
                                    if (currentUserId.isNullOrBlank() ||
                                        rightUserId.isNullOrBlank() ||
                                        mOnSeatUsers.keys.none { it == currentUserId } ||
                                        mOnSeatUsers.keys.none { it == rightUserId } ||
                                        mOnSeatUsers.none { it.key == currentUserId && it.value.seatNum == currentSeatA } ||
                                        mOnSeatUsers.none { it.key == rightUserId && it.value.seatNum == rightSeat }
                                    ) {
                                        gone(this)
                                        this.setVideoItem(null,null)
                                        return@apply
                                    }

                                    this.svgaNoPlaceHolder(relation.rightSeatEffect, "_50x50_0_100")
                                    this.setOnClickListener {
                                        //点击弹出两个人的信息
                                        showRelationDialog(relation.currentUserId, relation.rightUserId)
                                    }
                                    if (RoomDataCenter.instance.noSudGameShowAnim && !VCRVideoModeManage.isVideoModeOpen) {
                                        this.visible()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Treats every user in the list as newly seated, which also runs the CP search and relation
     * display for each.
     */
    override fun onSeatUserChange(onSeatUsers: ArrayList<RoomUser>) {
        onSeatUsers.forEach { seatUser ->
            onSeatUserChange("RoomThemeSeatView:onSeatUserChange", seatUser, true)
        }
    }

    /**
     * Applies one user to the seat view at user.seatNum; users whose seat is missing or outside
     * seatViews are ignored. With isAdd, the seat's location is refreshed, the CP search runs and
     * the relation connectors are shown; without it, the connectors at that seat are hidden. The
     * event handlers below pass false only to refresh seats. Any exception is swallowed.
     */
    override fun onSeatUserChange(from: String, user: RoomUser, isAdd: Boolean) {
        DebugLog.e("UZTOQBIYQJDLN", "_")
        DebugLog.e("UZTOQBIYQJDLN", "_")
        DebugLog.e("UZTOQBIYQJDLN", "RoomThemeSeatView:onSeatUserChange --> userId = ${user.userId}, nickName = ${user.nickName}, isAdd = $isAdd")
        DebugLog.e("UZTOQBIYQJDLN", "from = $from")
        try {
            val seatNumber = user.seatNum ?: -1
            if ((seatNumber >= 0) && (seatNumber < (seatViews?.size ?: 0))) {
                seatViews?.let {
                    it.getOrNull(seatNumber)?.let { seatView ->
                        seatView.updateSeatUser("RoomThemeSeatView : onSeatUserChange", user)
                        if (isAdd) {
                            seatView.getLocation()
                            findMyCp(user)
                            onSeatRelationShow(seatNumber)
                        } else {
                            onSeatRelationRemove(seatNumber)
                        }
                    }
                }
                // Runs for every in-range seat, added or not, so seatAgoraMap follows each seat
                // change, including emptied seats.
                changeAgoraIdMap(user)
            }
        } catch (e : Exception) {

        }
    }

    /**
     * Keeps seatAgoraMap in step with the seats. An empty userId or agoraUID removes every entry
     * pointing at that seat number; otherwise agoraUID maps to the seat, overwriting that UID's
     * previous seat. Example: a UID of 1234 on seat 4 stores 1234→4, and a later empty user on
     * seat 4 removes it. A non-numeric agoraUID makes toInt throw, and the catch in
     * onSeatUserChange swallows it.
     */
    fun changeAgoraIdMap(user: RoomUser) {
        DebugLog.e("ABSOGQPXMHQMPPD", "_")
        DebugLog.e("ABSOGQPXMHQMPPD", "changeAgoraIdMap --> RoomUser : SeatNum = ${user.seatNum}, agoraUID = ${user.agoraUID}, userid = ${user.userId}, nickName = ${user.nickName}")
        if (TextUtils.isEmpty(user.userId) || TextUtils.isEmpty(user.agoraUID)) {            //说明下麦了
            seatAgoraMap.entries.removeAll {
                return@removeAll it.value != null && it.value == user.seatNum
            }
        } else {
            DebugLog.e("ABSOGQPXMHQMPPD", "用户 【${user.nickName}】在 麦位【${user.seatNum}】上，agoraUID = ${user.agoraUID}")
            seatAgoraMap.put(user.agoraUID?.toInt(), user.seatNum)
        }
    }

    //说话人音量变化时，在对应麦位显示水波纹
    override fun onAudioSpeakerChange(speakers: SparseIntArray) {
        try {
            speakers.let {
                repeat(it.size()) { index ->
                    val key = speakers.keyAt(index)
                    val value = speakers.valueAt(index)
                    DebugLog.e("PIPJOYMHRYRW", "_")
                    DebugLog.e("PIPJOYMHRYRW", "onAudioSpeakerChange --> key = $key, value = $value")
                    // Speaker key 0 is handled by looking up the logged-in user's own agoraUID in
                    // seatAgoraMap; that ripple is also skipped while isLocalAudioNeedDisable is
                    // true.
                    if (key == 0) {
                        val seatNum = seatAgoraMap.get(UserAccountProvider.instance().getAgoraUID()?.toInt()) ?: -1
                        DebugLog.e("PIPJOYMHRYRW", "_")
                        DebugLog.e("PIPJOYMHRYRW", "登录用户 ： 水波纹 --> seatNum = $seatNum , isLocalMuteAudio = ${RoomDataCenter.instance.muteSelf}")
                        if (seatNum >= 0 && !RoomDataCenter.instance.isLocalAudioNeedDisable()) {
                            DebugLog.e("PIPJOYMHRYRW", "显示水波纹")
                            try {
                                // return@repeat moves on to the next speaker when no seat view
                                // exists at that number.
                                seatViews?.getOrNull(seatNum)?.startRipple() ?: return@repeat
                            } catch (e : Exception) {}
                        }
                    } else {
                        // Any other key is an agoraUID looked up directly; speakers who are not
                        // seated map to -1 and get no ripple.
                        val seatNum = seatAgoraMap.get(key) ?: -1
                        DebugLog.e("PIPJOYMHRYRW", "_")
                        DebugLog.e("PIPJOYMHRYRW", "其他用户 ： 水波纹 --> seatNum = $seatNum")
                        if (seatNum >= 0) {
                            try {
                                seatViews?.getOrNull(seatNum)?.startRipple() ?: return@repeat
                            } catch (e : Exception) {}
                        }
                    }
                }
            }
        } catch (e : Exception) {}
    }

    /**
     * Member changes only refresh the online grid: the current visibility is passed through, so a
     * hidden grid stays hidden.
     */
    override fun onRoomMemberIn(member: RoomUser) {
        checkShowOnLineUser(findViewById<RecyclerView>(R.id.theme_online_list)?.isVisible() ?: false)
    }

    override fun onRoomMemberIn(members: List<RoomUser>) {
        checkShowOnLineUser(findViewById<RecyclerView>(R.id.theme_online_list)?.isVisible() ?: false)
    }

    override fun onRoomMemberExit(user: RoomUser?) {
        checkShowOnLineUser(findViewById<RecyclerView>(R.id.theme_online_list)?.isVisible() ?: false)
    }

    /**
     * Handles a mic mute change for one user id. A mute shows the mute icon with the local flag
     * false. An unmute clears the seat user's isMute, then shows the icon again as a local mute if
     * that user muted themselves, and otherwise hides it.
     */
    override fun onMyMicMuteChanged(userId: String, mute: Boolean) {
        val mySeatView = seatViews?.find { it.user?.userId == userId }
        val myUserId = mySeatView?.seatUser
        if (mute) {
            mySeatView?.showMicMute("RoomThemeSeatView : onMyMicMuteChanged:收到IM自定义消息(112)", false)   //禁麦
        } else {
            myUserId?.apply {
                if (this.isMute) {
                    this.isMute = false
                }
                if (this.isLocalMute) {
                    mySeatView?.showMicMute("RoomThemeSeatView : onMyMicMuteChanged:收到IM自定义消息(112)", true)   //禁麦
                } else {
                    mySeatView?.hideMicMute("RoomThemeSeatView : onMyMicMuteChanged:收到IM自定义消息(112)")    //取消禁麦
                }
            }
        }
    }

    /**
     * Only visible seat views showing the logged-in user are updated, and isLocal is passed on so
     * the seat can tell a self-mute from a remote one.
     */
    override fun onMyMicMuteChanged(mute: Boolean, isLocal : Boolean) {
        DebugLog.e("UZTOQBIYQJDLN", "_")
        DebugLog.e("UZTOQBIYQJDLN", "onMyMicMuteChanged --> mute = $mute")
        seatViews?.forEach { seatView ->
            if (seatView.visibility == View.VISIBLE) {
                seatView.seatUser.let {
                    if (!it.userId.isNullOrBlank() && it.userId == UserAccountProvider.instance().getUserId()) {
                        if(mute) {
                            seatView.showMicMute("RoomThemeSeatView : onMyMicMuteChanged:登录用户在麦", isLocal)
                        } else {
                            seatView.hideMicMute("RoomThemeSeatView : onMyMicMuteChanged:登录用户在麦")
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-reads the cached skin list and, for the entry matching roomSkinId, stores the empty-seat
     * and locked-seat images and then refreshes each seat. Seat state "3" hides the seat view. An
     * empty seat in state "2" shows the closed look, but only when imgSeatEmpty is set. Any other
     * empty seat shows the empty look, but only when imgSeatLock is set. Parse errors are printed
     * and ignored.
     */
    override fun onSkinUpdate() {
        val roomSkinString = (MMKVUtil.instance.decodePrimitive("room_skin_content", String::class.java) as String?) ?: ""
        if (!RoomDataCenter.instance.roomSkinId.isNullOrBlank() && roomSkinString.isNotBlank()) {
            try {
                GsonManager.getDefaultGson().fromJson<ArrayList<RoomSkinEntity?>>(roomSkinString, object : com.google.gson.reflect.TypeToken<MutableList<RoomSkinEntity?>?>() {}.type).let { roomSkinEntityList ->
                    if (roomSkinEntityList.isNotEmpty()) {
                        roomSkinEntityList.forEach { roomSkinEntity ->
                            if(roomSkinEntity?.topicSkinId == RoomDataCenter.instance.roomSkinId) {
                                RoomDataCenter.instance.imgSeatEmpty = roomSkinEntity?.themeSeatEmpty ?: ""
                                RoomDataCenter.instance.imgSeatLock = roomSkinEntity?.themeSeatLock ?: ""
                                seatViews?.forEach {
                                    if (RoomDataCenter.instance.imgSeatEmpty.isNullOrBlank()) {
                                    } else if("3" == it.seatUser.seatState) {
                                        gone(it.view)
                                        return@forEach
                                    } else {
                                        if (it.seatUser.userId.isNullOrBlank() && "2" == it.seatUser.seatState) {
                                            it.view.showClose()
                                        }
                                    }
                                    if (RoomDataCenter.instance.imgSeatLock.isNullOrBlank()) {
                                    } else {
                                        if("3" == it.seatUser.seatState) {
                                            gone(it.view)
                                            return@forEach
                                        } else {
                                            if (it.seatUser.userId.isNullOrBlank() && "2" != it.seatUser.seatState) {
                                                it.view.showEmpty()
                                            }
                                        }
                                    }
                                }
                                // Only ends this entry's lambda call, so any later entry with the
                                // same skin id is applied again.
                                return@forEach
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A theme change rebuilds every seat and connector through the same cache lookup that initView
     * uses.
     */
    override fun onThemeUpdate() {
        getSeatsData("onThemeUpdate")
    }

    override fun getLocation() {
        seatViews?.forEach {
            it.getLocation()
        }
    }

    /**
     * This and the other empty overrides below are required by the listener interfaces, and this
     * view does nothing for those callbacks.
     */
    override fun onMeMicStateChange(state: Boolean) {
    }

    override fun setupSeatViewGroup() {
    }

    override fun showPkBeInvitedPop(pkInviteData : PkInviteData) {
    }

    override fun showSendGiftGuidePop() {
    }

    override fun onRoomMemberAdminChanged(member: RoomUser) {
    }

    override fun onRoomMemberMutedChanged(member: RoomUser) {
    }

    /**
     * Admin status decides whether the wallpaper button shows, so it is checked again with the
     * default game-visibility argument.
     */
    override fun onRoleChange() {
        showChangeWallpaperBtn()
    }

    /**
     * While a game shows, the seats shrink into a row and the wallpaper button and online grid are
     * hidden; when it closes, all three are restored.
     */
    override fun onGameShow(from: String, show: Boolean) {
        startAnim(show)
        showChangeWallpaperBtn(!show)
        checkShowOnLineUser(!show)
    }

    override fun onVideoShow(from: String, show: Boolean) {
        // Video mode uses the same shrink-and-restore path as a game.
        onGameShow(from, show)
    }

    /**
     * Takes the number after the first underscore as the seat index, so "relationKey_4" gives 4,
     * and keys that do not parse are ignored. The list is padded with 15 empty relations when it
     * is still empty, so relations that arrive before the seats exist can be stored. Indexes past
     * the list's size are dropped.
     */
    override fun onSeatRelationChange(relationKey: String, relation : RoomUserRelation?) {
        if (relationKey.contains("_")) {
            val index = relationKey.split("_")[1].toIntOrNull() ?: -1
            DebugLog.e("DRMJVONTJALPGWV", "index = $index")
            if (index > -1) {
                if (seatRelations.size == 0) {
                    repeat(15) {
                        seatRelations.add(RoomUserRelation())
                    }
                }
                if (index < seatRelations.size) {
                    seatRelations[index] = relation
                    onSeatRelationShow(index)
                }
            }
        }
    }

    /**
     * The default argument makes the button visible only when the theme content listener reports
     * that no game is showing; if there is no listener, it stays hidden.
     */
    private fun showChangeWallpaperBtn(
            isShow: Boolean = RoomDataObserver.instance.roomThemeContentListener?.gameIsShow()?.not() ?: false //默认：游戏未显示时可见
    ) {
        if (isShow && mRandomBgIds.isNotBlank() && RoomDataCenter.instance.isRoomAdmin()) {
            (findViewById<TouchDownConstraintLayout>(R.id.randomWallpaper) ?: return).apply {
                visible()
                this.setOnClickListener {
                    // The TouchUtil.isFastAction(2000) guard drops repeated taps, so one tap asks
                    // the controller for a single random wallpaper.
                    if (TouchUtil.isFastAction(2000)) {
                        return@setOnClickListener
                    }
                    RoomDataCenter.instance.controller.randomWallpaper()
                }
            }
        } else {
            gone(findViewById<TouchDownConstraintLayout>(R.id.randomWallpaper) ?: return)
        }
    }

    /**
     * Both ids are required. A loading dialog shows if the activity is a BaseActivity, and the
     * relation request is disposed with that activity's lifecycle, its result going to
     * RelationDialogSubscriber.
     */
    private fun showRelationDialog(leftUserId: String?, rightUserId: String?) {
        if (leftUserId.isNullOrBlank() || rightUserId.isNullOrBlank()) {
            return
        }
        RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
            if ((activity is BaseActivity)) {
                activity.showLoadingDialog()
            }
            RelationApi.roomConnectRelationInfo(leftUserId, rightUserId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity))).subscribe(RelationDialogSubscriber(activity))
        }
    }

    /**
     * Loads the two avatars one after the other with a 60000 ms Glide timeout each, then passes
     * the first bitmap and the event to SeatGroupCpSvgTarget for the second. If starting either
     * load throws, the pair's last show time is still stored with the frequency manager. Nothing
     * is done once the activity has been destroyed.
     */
    private fun showSeatGroupCPSvg(
            event: EventShowSeatGroupSvg,
            userId0: String?,
            userId1: String?
    ) {
        if (AppUtil.checkActivityDestroy(context)) {
            return
        }
        try {
            Glide.with(context)
                .asBitmap()
                .load(StringUtil.getImageUrl(event.headImg0, "_50x50_25_100", false))
                .timeout(60000)
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                    ) {
                        if (AppUtil.checkActivityDestroy(context)) {
                            return
                        }
                        try {
                            Glide.with(context)
                                .asBitmap()
                                .load(StringUtil.getImageUrl(event.headImg1, "_50x50_25_100", false))
                                .timeout(60000)
                                .into(
                                    SeatGroupCpSvgTarget(
                                        this@RoomThemeSeatView,
                                        event,
                                        userId0,
                                        userId1,
                                        resource
                                    )
                                )
                        } catch (e: Exception) {
                            VCRDoubleCPAnimFrequencyControlManage.storageLastShowTime(userId0, userId1)
                        }
                    }

                    // Cleared loads need no cleanup here, because the bitmap is only handed on to
                    // the second load.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        } catch (e: Exception) {
            VCRDoubleCPAnimFrequencyControlManage.storageLastShowTime(userId0, userId1)
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomThemeSeatUnLock) {
        // Replays each seat's current user with isAdd false, which redraws the seats, hides their
        // connectors and refreshes seatAgoraMap without starting CP animations.
        seatViews?.forEach {
            onSeatUserChange("RoomThemeSeatView：收到EventRoomThemeSeatUnLock", it.seatUser, false)
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomAttentionOrJoinUpdate) {
        // Downgrades the logged-in user's cached role to MEMBER, stores it, refreshes the top-user
        // list and redraws that user's seat if their seat number is within seatViews.
        RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, UserAccountProvider.instance().getUserId())?.let { roomUser ->
            roomUser.role = RoomUser.RoleType.MEMBER.value
            RoomMemberCache.instance.putNormalMember(RoomDataCenter.instance.roomId, roomUser)
            RoomDataCenter.instance.updateRoomTopUserList()
            val seatNumber = roomUser.seatNum ?: -1
            if ((seatNumber >= 0) && (seatNumber < (seatViews?.size ?: 0))) {
                seatViews?.let {
                    it.getOrNull(seatNumber)?.let { seatView ->
                        seatView.updateSeatUser("RoomThemeSeatView : onSeatUserChange", roomUser)
                    }
                }
            }
        }
    }

    /**
     * Plays a seat emoji on the seat of the message sender. The attachment must be an
     * EmojiAttachment, since the cast throws otherwise, and a blank or missing seatGifUrl plays
     * nothing.
     */
    override fun playEmoji(msg: RoomMsg) {
        seatViews?.find {
            it.seatUser.userId == msg.fromAccount
        }?.apply {
            (msg.attachment as EmojiAttachment).let {
                this.playEmoji(it.seatGifUrl?.takeIf { url -> url.isNotBlank() } ?: return@apply, it.seatResultMore)
            }
        }
    }

    /**
     * 网络断开重连后，重置所有麦位的用户
     */
    @Subscribe
    fun onEvent(event: EventRoomNetBrokenReConnect) {
        // Every seat is reset to an empty RoomUser; mOnSeatUsers and seatAgoraMap are not changed
        // here.
        seatViews?.forEach {
            it.updateSeatUser("EventRoomNetBrokenReConnect", RoomUser())
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomThemeOnLineUserChange) {
        checkShowOnLineUser(findViewById<RecyclerView>(R.id.theme_online_list)?.isVisible() ?: false)
    }

    @Subscribe
    fun onEvent(event: EventRefreshSeatLocalMuteMic) {
        // Redraws the local mic state only on seats whose user id matches the event.
        seatViews?.forEach {
            if (event.userId == it.seatUser.userId) {
                it.updateLoaclMicMuted(it.seatUser)
            }
        }
    }

    /**
     * 定点刷新麦位的UI信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRefreshRoomSeatUI) {
        DebugLog.e("UZTOQBIYQJDLN", "_")
        DebugLog.e("UZTOQBIYQJDLN", "RoomThemeSeatView : EventRefreshRoomSeatUI --> allSeats = ${event.allSeats} , onlySeatIndex = ${event.onlySeatIndex}")
        // An event that names neither all seats nor a seat index of 0 or higher is ignored, and an
        // index past the list finds no view and does nothing.
        if(!event.allSeats && event.onlySeatIndex < 0) {
            return
        }

        if (event.allSeats) {
            seatViews?.forEach {
                it.updateSeatUser("EventRefreshRoomSeatUI", it.seatUser)
            }
        } else {
            seatViews?.getOrNull(event.onlySeatIndex)?.updateSeatUser("EventRefreshRoomSeatUI", seatViews?.get(event.onlySeatIndex)?.seatUser ?: return)
        }
    }

    /**
     * 从悬浮窗返回房间中，重新初始化麦上用户UI界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventInitSeatUserForMinimizedReturn) {
        DebugLog.e("BGJRFPNPFSXJ", "_")
        DebugLog.e("BGJRFPNPFSXJ", "收到 EventInitSeatUserForMinimizedReturn 事件 --> ")
        // Replays every known seated user with isAdd false, so seat views and seatAgoraMap are
        // refreshed without starting CP animations.
        RoomDataCenter.instance.mOnSeatUsers.values.forEach { roomUser ->
            this.onSeatUserChange("EventInitSeatUserForMinimizedReturn", roomUser, false)
        }
    }

    override fun setInteractionRedVisibility(isVisibility: Boolean) {
    }

    override fun onMagicGiftChange(whoSeat: String, url: String?, time: String?) {
        try {
            // whoSeat is compared with each seat's user id; if no seat matches, nothing happens,
            // and exceptions are ignored.
            seatViews?.find { it.user?.userId == whoSeat }?.showMagic(url, time)
        } catch (e : Exception) {
        }
    }

    override fun onBeckoningChange() {
        // Beckoning entries line up with seat indexes, and only the entry at beckoningFirstIndex
        // is highlighted. Seats past the list's end, or every seat when the list is null or empty,
        // are cleared.
        RoomDataCenter.instance.beckoningList.let { beckoningList ->
            if (beckoningList.isNullOrEmpty()) {
                seatViews?.forEach {
                    it.setBeckoning(null, false)
                }
                return
            }
            seatViews?.forEachIndexed { index, roomSeatView ->
                if (index < beckoningList.size) {
                    roomSeatView.setBeckoning(beckoningList[index], index == RoomDataCenter.instance.beckoningFirstIndex)
                } else {
                    roomSeatView.setBeckoning(null, false)
                }
            }
        }
    }

    /**
     * Only for theme rooms: collects the avatars of room members who are not seated, iterating
     * over a copied list of members. The list is padded with blank strings to 30. Example: 12
     * members give 12 avatars plus 18 blanks, while 45 members give all 45.
     */
    private fun setOnLineList() {
        if (RoomDataCenter.instance.isRoomTheme()) {
            val users = mutableListOf<String>()
            RoomMemberCache.instance.getMembers(RoomDataCenter.instance.roomId)?.values?.toList()?.also { memberList ->
                CopyOnWriteArrayList(memberList).forEach { memberUser ->
                    if (!RoomDataCenter.instance.mOnSeatUsers.containsKey(memberUser.userId)) {
                        users.add(memberUser.headImg ?: "")
                    }
                }
            }
            if (users.size > 30) {
                setRoomThemeList(users)
            } else {
                while (users.size < 30) {
                    users.add("")
                }
                setRoomThemeList(users)
            }
        }
    }

    /**
     * The adapter is created once, with a 10-column vertical grid, so 30 entries fill three rows;
     * later calls only make the grid visible and reset the adapter's data.
     */
    private fun setRoomThemeList(users : MutableList<String>) {
        if (users.isNotEmpty()) {
            if (roomThemeOnlineListAdapter == null) {
                roomThemeOnlineListAdapter = RoomThemeOnlineListAdapter(users)
                findViewById<RecyclerView>(R.id.theme_online_list)?.also {
                    it.visible()
                    it.layoutManager = GridLayoutManager(it.context,10,RecyclerView.VERTICAL,false)
                    it.adapter = roomThemeOnlineListAdapter
                    ViewUtil.setNoFlash(it)
                }
            } else {
                findViewById<RecyclerView>(R.id.theme_online_list)?.visible()
                roomThemeOnlineListAdapter?.resetNewData(users)
            }
        }
    }

    /**
     * Horizontal in-game offset: seat position times the shrunken width plus the margin, negated
     * in right-to-left layouts. Example: seat 3 sits at three times (showingGameSeatWidth +
     * seatMargin).
     */
    private fun getX(position: Int) : Double {
        return (if (AppUtil.isAr()) -1.0f else 1.0f) * (position * (showingGameSeatWidth.toDouble() + seatMargin))
    }

    /**
     * Multiplying by zero gives 0.0 for every position, so all shrunken seats keep the same
     * vertical offset and form a single row.
     */
    private fun getY(position: Int) : Double {
        return position * (0.0 * 3)
    }

    /**
     * Moves every seat between its normal and in-game coordinates, then animates this view's
     * height between full and compact over 400 ms. Connectors are hidden on the way into a game,
     * and this method never shows them again.
     */
    private fun startAnim(show: Boolean) {
        if (show) {
            connectViews?.forEach { connectView ->
                gone(connectView.connectView ?: return@forEach)
            }
        }

        this@RoomThemeSeatView.visible()
        RoomDataCenter.instance.seatCoordinateMap.iterator().forEach { seatCoordinateMap ->
            val oldCoordinate = if (show) seatCoordinateMap.key else seatCoordinateMap.value
            val newCoordinate = if (show) seatCoordinateMap.value else seatCoordinateMap.key
            // Pivots sit at the top-left corner, or the top-right in right-to-left layouts, so the
            // seats shrink towards their leading edge.
            if (AppUtil.isAr()) {
                oldCoordinate.seatView?.get()?.pivotX = (oldCoordinate.seatView?.get()?.width ?: 0).toFloat()
                oldCoordinate.seatView?.get()?.pivotY = 0f
            } else {
                oldCoordinate.seatView?.get()?.pivotX = 0f
                oldCoordinate.seatView?.get()?.pivotY = 0f
            }

            AnimatorSet().apply {
                // Scale and translation for one seat run together over 400 ms with linear timing;
                // translationX equals the x values set in initSeat because the seats are laid out
                // at the parent's left edge.
                ObjectAnimator.ofFloat(oldCoordinate.seatView?.get() as View, "scaleX", oldCoordinate.scaleX, newCoordinate.scaleX).setDuration(400).let {
                    ObjectAnimator.ofFloat(oldCoordinate.seatView?.get() as View, "scaleY", oldCoordinate.scaleY, newCoordinate.scaleY).setDuration(400).also { scaleY ->
                        ObjectAnimator.ofFloat(oldCoordinate.seatView?.get() as View, "translationX", oldCoordinate.x.toFloat(), newCoordinate.x.toFloat()).setDuration(400).also { translationX ->
                            ObjectAnimator.ofFloat(oldCoordinate.seatView?.get() as View, "translationY", oldCoordinate.y.toFloat(), newCoordinate.y.toFloat()).setDuration(400).also { translationY ->
                                this.playTogether(
                                        it,
                                        scaleY,
                                        translationX,
                                        translationY
                                )
                                this.interpolator = LinearInterpolator()
                            }
                        }
                    }
                }
            }.start()
        }

        // showingGameSeatHeight is reset here for each transition, which affects only the height
        // animation; the scales already stored in seatCoordinateMap keep the value from when they
        // were built.
        showingGameSeatHeight = if (sudGameType == "billiards" || sudGameType == "carrom") getDpInt(1) else getDpInt(80)
        // The names say width, but both values are heights. The full height includes 120dp extra
        // when the auditorium grid is shown, and the compact height is 1dp for billiards and
        // carrom or the shrunken seat width divided by 0.7.
        val startW = if (mShowAuditorium) normalRootHeight + getDpInt(110) + getDpInt(10) else normalRootHeight
        val endW = if (sudGameType == "billiards" || sudGameType == "carrom") getDpInt(1) else (showingGameSeatWidth / 0.7).toInt()
        ValueAnimator.ofInt(
            if (show) startW else endW,
            if (show) endW else startW
        ).also { animator ->
            animator.addUpdateListener { animation ->
                val t = animation.animatedValue as Int
                this@RoomThemeSeatView.layoutParams = this@RoomThemeSeatView.layoutParams.apply {
                    this.height = t
                }
            }
            // SeatStartAnimListener receives the direction and this view and reacts to the height
            // animation's events.
            animator.addListener(SeatStartAnimListener(show, this@RoomThemeSeatView))
        }.let { animator1->
            AnimatorSet().apply {
                this.playTogether(animator1)
                this.duration = 400
            }
        }.also {
            it.start()
        }
    }

    /**
     * Plays each collected animation only if the seat view at that index still shows a user on
     * that same seat. A blank url falls back to the bundled room_cp.svga for CPs or
     * room_friend.svga for friends.
     */
    private fun playEmoji(map: ConcurrentHashMap<Int, RoomUserAnimation>) {
        map.keys.forEach { seatNum ->
            if ((seatViews?.size ?: 0) > seatNum) {
                seatViews?.get(seatNum)?.apply {
                    if (this.seatUser.seatNum == seatNum && map.containsKey(seatNum)) {
                        map[seatNum]?.let {
                            val tempSvga = it.animationUrl ?: ""
                            val isCp = it.isCp
                            if (isCp) {
                                if (tempSvga.isBlank()) {
                                    if (tempSvga.isBlank()) {
                                        this.playLocalAssets("room_cp.svga")
                                    }
                                } else {
                                    this.playEmoji(tempSvga, null)
                                }
                            } else {
                                if (tempSvga.isBlank()) {
                                    if (tempSvga.isBlank()) {
                                        this.playLocalAssets("room_friend.svga")
                                    }
                                } else {
                                    this.playEmoji(tempSvga, null)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes a finished CP animation view from seatViewRootLay; exceptions are printed rather
     * than thrown.
     */
    internal fun releaseCpAnim(svgImageView: SVGAImageView) {
        try {
            findViewById<FrameLayout>(R.id.seatViewRootLay).removeView(svgImageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The same set of registrations is used to attach and detach, so a listener added here must be
     * added to this one list to be removed again on detach.
     */
    private fun registerListener(isRegister : Boolean) {
        RoomDataObserver.instance.apply {
            registerRoomThemeSeatListenerObserver(this@RoomThemeSeatView, isRegister)
            registerSeatDataObserver(this@RoomThemeSeatView, isRegister)
            registerRoomSkinListener(this@RoomThemeSeatView, isRegister)
            registerRoomGameListener(this@RoomThemeSeatView, isRegister)
            registerRoomActionBarObserver(this@RoomThemeSeatView, isRegister)
            RoomMemberCache.instance.registerMemberChangeObserver(this@RoomThemeSeatView, isRegister)
            registerVideoRoomListener(this@RoomThemeSeatView, isRegister)
        }
    }

    /**
     * Ties one SVGA connector to the seat numbers on its left and right. -88 matches no seat
     * number, and getAllConnect stores -99 on the right when the next seat is missing.
     */
    data class ConnectView(
            var leftNum: Int = -88,
            var rightNum: Int = -88,
            var connectView: SVGAImageView?
    )
}
