/*
 * Opens a voice chat room screen and drives the whole entry flow for it. passAllCheck reads the
 * join type from the intent, which is one of first open after creation, host open, join, or return
 * from a floating window. It resolves the room's theme and backgrounds from MMKV caches into the
 * RoomDataCenter singleton. For host open and join it starts the openChatRoom, or verifyJoin then
 * joinChatRoom, network calls. Those three calls share one failure counter and one retry Handler.
 * Every successful path ends in inChatRoomSuccess, which stores room info, sets the role, picks
 * and starts the controller and notifies RoomDataObserver listeners. onDestroy drops pending
 * retries, EventBus, the controller observer and the container view.
 */
package com.bribemex.kisslive.room.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import cn.bribemex.kisslive.service.MyForegroundServiceForGuardAppInBackground
import cn.dranovel.other.utils.SimpleRetryDelayTimeManage
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventCloseRoom
import com.bribemex.kisslive.eventbus.EventHideRoomPwdInputDialog
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventJoinRoomPwd
import com.bribemex.kisslive.eventbus.EventRefreshOutRoomInfo
import com.bribemex.kisslive.eventbus.EventRoomPwdError
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.RoomHangUpLog
import com.bribemex.kisslive.model.RoomInviteInfoCache
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.bean.resp.RespRoomVerifyJoin
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.control.RoomAudienceController
import com.bribemex.kisslive.room.control.RoomController
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.control.RoomCreatorController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.getRoomInfoCache
import com.bribemex.kisslive.room.data.setRoomInfoCache
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomFinishListener
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.ui.widget.RoomContainerView
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.fragment.RoomFinishFragment
import com.bribemex.kisslive.ui.view.BaseHorn
import com.bribemex.kisslive.ui.widget.dialog.RoomGameDialogV2
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.HornHelper
import com.bribemex.kisslive.util.RoomHangUpObserver
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.showError
import com.bribemex.kisslive.util.toJson
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.lang.ref.SoftReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 房间界面
 */
@Layout(R.layout.activity_room)
class RoomActivity : BaseActivity(), RoomFinishListener, BaseHorn {
    /**
     * Either the creator or the audience controller singleton, chosen by initController. It is
     * added as a lifecycle observer and removed again in onDestroy. initController runs in
     * initView and again in inChatRoomSuccess, so the choice is made a second time once the room's
     * data is in RoomDataCenter.
     */
    private var controller: RoomController? = null
    /**
     * Join request parsed from the joinRoomEvent JSON extra, set only on the JOIN path. release
     * clears it.
     */
    private var initEvent: EventJoinRoom? = null
    /**
     * Summary fragment shown by onRoomFinish in place of the room layers. onDestroy drops the
     * reference.
     */
    private var finishFragment: RoomFinishFragment? = null

    /**
     * 主视图
     */
    private var mRoomContainerView:RoomContainerView? = null


    /**
     * Theme entity matched when the room started. updateRoomTheme compares the server's topic
     * against it to decide whether the theme settings must be looked up again.
     */
    private var roomThemeCache: RoomThemeEntity? = null
    /**
     * Theme list parsed from the MMKV string "room_theme_content". release sets it back to null,
     * and refresh callbacks in updateRoomTheme reload it.
     */
    private var roomThemeListData: List<RoomThemeEntity>? = null
    /**
     * Set after the first refresh triggered by a topic miss in initRoomTheme. Later misses in this
     * activity then fall through instead of refreshing again.
     */
    private var initThemeRefreshed = false
    /**
     * Same one-time guard for updateRoomTheme's miss refreshes, shared by all three of its
     * branches.
     */
    private var updateThemeRefreshed = false

    /**
     * Topic id used whenever a topic is missing or blank. It also picks the default theme for a
     * room that has no id yet.
     */
    private val normalTheme = "1"


    /**
     * 进房失败时重试机制(最多重试3次)
     */
    private val retryDelayTimeManageForEnterRoom = SimpleRetryDelayTimeManage(5000)
    /**
     * Runs the delayed retries of verifyJoin, joinChatRoom and openChatRoom on the main thread.
     * All three share retryDelayTimeManageForEnterRoom's failure count. onDestroy removes every
     * pending callback, so no request fires after the screen is gone.
     */
    private val handlerForRetryEnterRoom = Handler(Looper.getMainLooper())


    /**
     * Entry routine, reached from initData through basicCheck. It starts the guard service, builds
     * the container view, then branches on the joinType extra to fill the room fields. It calls
     * initRoomTheme with those fields. Finally it finishes the two join types that need no network
     * call.
     */
    private fun passAllCheck() {
        //启动前台服务
        MyForegroundServiceForGuardAppInBackground.startGuardService(this)
        // The container is built before any branch. initRoomTheme's setupContentView and getView
        // both go through it and do nothing while it is null.
        mRoomContainerView=RoomContainerView()
        mRoomContainerView!!.setUpPreview(this,mRootView as ViewGroup)

        // A missing extra gives "", which matches no branch. All fields then stay "", and
        // initRoomTheme takes its new-room path with the default theme.
        var joinType = intent.getStringExtra(joinRoomType) ?: ""
        // The join type is stored under joinRoomTypeKey so that code outside this activity can
        // read how the room was entered.
        MMKVUtil.getInstance().encodePrimitive(joinRoomTypeKey, joinType)


        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomActivity.passAllCheck --> joinType = $joinType")


        // Filled by the matching branch below; each defaults to "" when a source field is null.
        var roomId = ""
        var roomCover = ""
        var roomName = ""
        var roomIdentityId = ""
        var roomTopicId = ""
        var roomChatRoomBgImg = ""
        var roomChatRoomGifBgImg = ""

        // FIRST_OPEN takes everything from the room info cache, with no network call. Entry is
        // completed by the inChatRoomSuccess call at the end of passAllCheck.
        if (RoomUser.JoinType.FIRST_OPEN.value == joinType) {//	用户创建房间成功之后,首次开房
            DebugLog.e("SUSQIQNERNDN", "FIRST_OPEN --> 创建房间成功之后,首次开房 -->")
            getRoomInfoCache()?.run {
                roomId = chatRoomInfo?.roomId ?: ""
                roomCover = chatRoomInfo?.roomCover ?: ""
                roomName = chatRoomInfo?.roomName ?: ""
                roomIdentityId = chatRoomInfo?.identityId ?: ""
                // A null or blank topic becomes normalTheme. For example, topicId null or "" gives
                // "1", and "7" stays "7".
                roomTopicId = if (chatRoomInfo?.topicId.isNullOrBlank()) normalTheme else chatRoomInfo?.topicId
                    ?: normalTheme
                roomChatRoomBgImg = chatRoomInfo?.chatRoomBgImg ?: ""
                roomChatRoomGifBgImg = chatRoomInfo?.chatRoomGifBgImg ?: ""

                DebugLog.e("SUSQIQNERNDN", "joinRoomId = $roomId")

                // The backgrounds are pushed into RoomDataCenter before initRoomTheme runs. Its
                // comparisons therefore see the same value as the local copies passed to it.
                RoomDataCenter.getInstance().roomBackgroundUrl=roomChatRoomBgImg
                RoomDataCenter.getInstance().roomBackgroundAnimUrl=roomChatRoomGifBgImg
                RoomDataCenter.getInstance().isMuteSeatOptionEnabled = this.isMuteSeatOptionEnabled

                DebugLog.e("SUSQIQNERNDN", "isMuteSeatOptionEnabled = ${this.isMuteSeatOptionEnabled}")
            } ?: run {
                DebugLog.e("SUSQIQNERNDN", "FIRST_OPEN --> 显示【进厅失败，请退出后重新进入】弹窗")
                // With no cached room info, an error is shown. initRoomTheme still runs below with
                // an empty room id.
                showError(R.string.title_room_queue_time_out)
            }
        } else if (RoomUser.JoinType.OPEN.value == joinType) {//openRoom:主播开房
            DebugLog.e("SUSQIQNERNDN", "OPEN --> 主播开房 -->")
            // The host's room id comes from the MMKV key "userRoomId" plus the user id, which
            // requestOpenChatRoom writes on success. roomTopicId stays "" on this path, so a
            // non-empty id sends initRoomTheme to its per-room theme cache branch.
            roomId = MMKVUtil.getInstance().decodePrimitive(
                "userRoomId" + UserAccountProvider.instance().userId,
                String::class.java
            ) as String? ?: ""
            DebugLog.e("SUSQIQNERNDN", "joinRoomId = $roomId")
            // openChatRoom is asynchronous. initRoomTheme below runs before its result arrives,
            // and the callback later reaches inChatRoomSuccess.
            openChatRoom()
        } else if (RoomUser.JoinType.JOIN.value == joinType) {//joinRoom:加入一个房间
            DebugLog.e("SUSQIQNERNDN", "JOIN --> 加入一个房间 -->")
            // The JSON of the join event comes from the joinRoomEvent extra. A blank or missing
            // extra leaves initEvent null, and the error dialog is shown.
            val initArgs = intent.getStringExtra(joinRoomEvent) ?: ""
            if (initArgs.isNotBlank()) {
                initEvent = GsonManager.parseJson2Bean(initArgs, EventJoinRoom::class.java)
            }
            initEvent?.let {
                roomId = it.roomId ?: ""
                roomCover = it.roomCover ?: ""
                roomName = it.roomName ?: ""
                roomIdentityId = it.roomIdentityId ?: ""
                roomTopicId = if (it.topicId.isNullOrBlank()) normalTheme else it.topicId ?: normalTheme
                roomChatRoomBgImg = it.chatRoomBgImg ?: ""
                roomChatRoomGifBgImg = it.chatRoomGifBgImg ?: ""

                DebugLog.e("SUSQIQNERNDN", "joinRoomId = $roomId")

                RoomDataCenter.getInstance().roomBackgroundUrl=roomChatRoomBgImg
                RoomDataCenter.getInstance().roomBackgroundAnimUrl=roomChatRoomGifBgImg

                // Starts the verify request, which runs asynchronously. On success it leads to
                // joinChatRoom and then to inChatRoomSuccess.
                verifyJoin(it)
            } ?: run {
                DebugLog.e("SUSQIQNERNDN", "JOIN --> 显示【进厅失败，请退出后重新进入】弹窗")
                showError(R.string.title_room_queue_time_out)
            }
        }else if(RoomUser.JoinType.RETURN.value == joinType){//从悬浮窗返回一个房间
            DebugLog.e("SUSQIQNERNDN", "RETURN --> 从悬浮窗返回一个房间  -->")

            // RETURN reads the same cache as FIRST_OPEN. It leaves RoomDataCenter's background
            // URLs as they are, so initRoomTheme keeps whatever values are already stored there.
            getRoomInfoCache()?.run {
                roomId = chatRoomInfo?.roomId ?: ""
                roomCover = chatRoomInfo?.roomCover ?: ""
                roomName = chatRoomInfo?.roomName ?: ""
                roomIdentityId = chatRoomInfo?.identityId ?: ""
                roomTopicId = if (chatRoomInfo?.topicId.isNullOrBlank()) normalTheme else chatRoomInfo?.topicId
                    ?: normalTheme
                roomChatRoomBgImg = chatRoomInfo?.chatRoomBgImg ?: ""
                roomChatRoomGifBgImg = chatRoomInfo?.chatRoomGifBgImg ?: ""

                DebugLog.e("SUSQIQNERNDN", "joinRoomId = $roomId")

            } ?: run {
                DebugLog.e("SUSQIQNERNDN", "RETURN --> 显示【进厅失败，请退出后重新进入】弹窗")
                showError(R.string.title_room_queue_time_out)
            }
        }


        /*****************初始化对应房间主题,针对自定义背景***********************/
        initRoomTheme(roomId,roomCover,roomName,roomIdentityId,roomTopicId,roomChatRoomBgImg,roomChatRoomGifBgImg)


        // The cache is read again here. FIRST_OPEN and RETURN complete entry immediately, while
        // OPEN and JOIN reach inChatRoomSuccess from their network callbacks. RETURN passes
        // enteredRoom = true because the room is already joined.
        getRoomInfoCache()?.run {
            if (RoomUser.JoinType.FIRST_OPEN.value == joinType) {
                //	用户创建房间成功之后,首次开房
                inChatRoomSuccess("FIRST_OPEN", this, isOpenRoom = false)
            } else if (RoomUser.JoinType.RETURN.value == joinType) {
                //从悬浮窗返回一个房间
                inChatRoomSuccess("RETURN", this, true, false)
            }
        }
    }

    /**
     * Supplies the horn view for BaseHorn from the container. It is null before passAllCheck and
     * after onDestroy.
     */
    override fun getView(): HornHelper.IHorn? {
        return mRoomContainerView?.getView()
    }

    /**
     * 初始化房间主题
     */
    private fun initRoomTheme(joinRoomId: String,roomCover:String,roomName:String,roomIdentityId:String,roomTopicId:String,roomChatRoomBgImg:String,roomChatRoomGifBgImg:String) {
        // Resolves the theme id, skin, seat count and backgrounds into RoomDataCenter, using the
        // cached theme list and per-room MMKV caches. It then lays out the content view. When the
        // list is blank or empty, it asks the controller to refresh and reruns itself from the
        // callback. Those early returns postpone setupContentView and the listener update until
        // the rerun.
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "initRoomTheme --> 加载房间主题 -->")
        if (DebugLog.logIsOpen) {
            DebugLog.e("SUSQIQNERNDN", "joinRoomId = $joinRoomId")
            DebugLog.e("SUSQIQNERNDN", "roomCover = $roomCover")
            DebugLog.e("SUSQIQNERNDN", "roomName = $roomName")
            DebugLog.e("SUSQIQNERNDN", "roomIdentityId = $roomIdentityId")
            DebugLog.e("SUSQIQNERNDN", "roomTopicId = $roomTopicId")
            DebugLog.e("SUSQIQNERNDN", "roomChatRoomBgImg = $roomChatRoomBgImg")
            DebugLog.e("SUSQIQNERNDN", "roomChatRoomGifBgImg = $roomChatRoomGifBgImg")
        }

        // Any exception, such as a JSON parse failure, skips the rest of the lookup. Execution
        // still reaches setupContentView with whatever values were already set.
        try {
            var roomThemeListDataStr = MMKVUtil.getInstance().decodePrimitive(
                "room_theme_content", String::class.java
            ) as String? ?: ""

            DebugLog.e("SUSQIQNERNDN", "roomThemeListDataStr = $roomThemeListDataStr")
            // A blank list string has no guard flag. Each rerun that still reads blank requests
            // another refresh.
            if (roomThemeListDataStr.isBlank()) {
                RoomDataCenter.getInstance().getController().upToDataRoomThemeAndSkin {
                    initRoomTheme(joinRoomId,roomCover,roomName,roomIdentityId,roomTopicId,roomChatRoomBgImg,roomChatRoomGifBgImg)
                }
                return
            }
            // The whole stored list is parsed. A JSON null yields a null list, which skips the
            // emptiness check and all of the loops below.
            roomThemeListData = GsonManager.getDefaultGson().fromJson(
                roomThemeListDataStr, object : TypeToken<List<RoomThemeEntity>>() {}.type
            ) as List<RoomThemeEntity>?

            roomThemeListData?.let {
                // An empty list triggers the same refresh and rerun as a blank string.
                if (it.isEmpty()) {
                    RoomDataCenter.getInstance().getController().upToDataRoomThemeAndSkin {
                        initRoomTheme(joinRoomId,roomCover,roomName,roomIdentityId,roomTopicId,roomChatRoomBgImg,roomChatRoomGifBgImg)
                    }
                    return
                }
            }


            // A non-blank id means an existing room. Its id is published to RoomDataCenter before
            // the theme is resolved.
            if (joinRoomId.isNotBlank()) {//存在这个房间号,即进入到真实存在的房间
                RoomDataCenter.getInstance().roomId = joinRoomId

                // The topic is non-blank whenever FIRST_OPEN, JOIN or RETURN found its source,
                // because passAllCheck turns blanks into "1". Only OPEN reaches the else branch.
                if (roomTopicId.isNotBlank()) {//存在这个话题ID
                    RoomDataCenter.getInstance().roomThemeId = roomTopicId

                    // When the stored value is non-blank and equal to the local value, that same
                    // value is chosen; otherwise the stored value or "" is chosen. So the result
                    // is always RoomDataCenter's current value, with null turned into "".
                    RoomDataCenter.getInstance().roomBackgroundUrl =
                        if (!RoomDataCenter.getInstance().roomBackgroundUrl.isNullOrBlank() && RoomDataCenter.getInstance().roomBackgroundUrl == roomChatRoomBgImg) roomChatRoomBgImg
                        else RoomDataCenter.getInstance().roomBackgroundUrl ?: ""
                    RoomDataCenter.getInstance().roomBackgroundAnimUrl =
                        if (!RoomDataCenter.getInstance().roomBackgroundAnimUrl.isNullOrBlank() && RoomDataCenter.getInstance().roomBackgroundAnimUrl == roomChatRoomGifBgImg) roomChatRoomGifBgImg
                        else RoomDataCenter.getInstance().roomBackgroundAnimUrl ?: ""

                    // The resolved backgrounds are written into the room info cache, and the cache
                    // is saved back to persistent storage.
                    val roomInfoCache = getRoomInfoCache()
                    roomInfoCache?.let {
                        it.chatRoomInfo?.chatRoomBgImg = RoomDataCenter.getInstance().roomBackgroundUrl?:""
                        it.chatRoomInfo?.chatRoomGifBgImg = RoomDataCenter.getInstance().roomBackgroundAnimUrl?:""
                    }
                    setRoomInfoCache(toJson(roomInfoCache))


                    // Every topic whose id matches sets skin, theme background and seat count, so
                    // with duplicates the last match wins. If nothing matches, the list is
                    // refreshed once and the method reruns.
                    var isNeedUpToData = mutableListOf<Boolean>()
                    roomThemeListData?.forEach { roomThemeEntity ->
                        if (roomThemeEntity.topicId == roomTopicId) {
                            roomThemeCache = roomThemeEntity

                            RoomDataCenter.getInstance().roomSkinId = roomThemeEntity.skinId
                            RoomDataCenter.getInstance().roomThemeBackgroundUrl =roomThemeEntity.bgImgUrl
                            RoomDataCenter.getInstance().seatNum= roomThemeEntity.chatSeatNum

                            isNeedUpToData.add(true)
                        } else {
                            isNeedUpToData.add(false)
                        }
                    }
                    // With no matching topic, the first miss refreshes the list and reruns. The
                    // refreshed rerun rereads MMKV. Once initThemeRefreshed is true, a further
                    // miss leaves skin, theme background and seat count unset and continues to
                    // setupContentView.
                    if (!isNeedUpToData.contains(true) && !initThemeRefreshed) {
                        initThemeRefreshed = true
                        RoomDataCenter.getInstance().getController().upToDataRoomThemeAndSkin {
                            initRoomTheme(joinRoomId, roomCover, roomName, roomIdentityId, roomTopicId,roomChatRoomBgImg, roomChatRoomGifBgImg)
                        }
                        return
                    }
                } else {//未收集到这个roomThemeId
                    // OPEN path: a per-room theme JSON is stored under "roomThemeCacheTag" plus
                    // the room id. clearThemeCache empties it to "", which this branch treats as
                    // no cache.
                    var roomTemeCache = MMKVUtil.getInstance().decodePrimitive(
                        "roomThemeCacheTag" + joinRoomId,
                        String::class.java
                    ) as String? ?: ""
                    if (roomTemeCache.isNotBlank()) {
                        roomThemeCache = GsonManager.getDefaultGson()
                            .fromJson(roomTemeCache, RoomThemeEntity::class.java)
                        // The cached entity is applied only when its topic id is non-blank. A null
                        // seat count becomes 0.
                        roomThemeCache?.topicId?.let {
                            if (it.isNotBlank()) {
                                RoomDataCenter.getInstance().roomThemeId =
                                    this.roomThemeCache?.topicId ?: ""
                                RoomDataCenter.getInstance().roomThemeBackgroundUrl =
                                    this.roomThemeCache?.bgImgUrl ?: ""
                                RoomDataCenter.getInstance().roomSkinId =
                                    this.roomThemeCache?.skinId ?: ""
                                RoomDataCenter.getInstance().seatNum =
                                    this.roomThemeCache?.chatSeatNum ?: 0
                            }
                        }
                    } else {
                        // With no per-room theme, the default topic is used. Each background falls
                        // back to the per-room wallpaper key whenever the resolved value is blank.
                        // For example, stored "" and local "" read "roomStaticWallpaperCacheTag"
                        // plus the id. Stored "a" and local "a" give "a". Stored "b" and local "a"
                        // give "b".
                        RoomDataCenter.getInstance().roomThemeId = normalTheme
                        RoomDataCenter.getInstance().roomBackgroundUrl =
                            if (!RoomDataCenter.getInstance().roomBackgroundUrl.isNullOrBlank() && RoomDataCenter.getInstance().roomBackgroundUrl == roomChatRoomBgImg) {
                                if (roomChatRoomBgImg.isBlank()) MMKVUtil.getInstance().decodePrimitive(
                                    "roomStaticWallpaperCacheTag" + joinRoomId,
                                    String::class.java
                                ) as String? ?: "" else roomChatRoomBgImg
                            } else {
                                (RoomDataCenter.getInstance().roomBackgroundUrl ?: "").let {
                                    if (it.isBlank()) MMKVUtil.getInstance().decodePrimitive(
                                        "roomStaticWallpaperCacheTag" + joinRoomId,
                                        String::class.java
                                    ) as String? ?: "" else it
                                }
                            }

                        // Same resolution for the animated background, falling back to the key
                        // "roomAnimWallpaperCacheTag" plus the room id.
                        RoomDataCenter.getInstance().roomBackgroundAnimUrl =
                            if (!RoomDataCenter.getInstance().roomBackgroundAnimUrl.isNullOrBlank() && RoomDataCenter.getInstance().roomBackgroundAnimUrl == roomChatRoomGifBgImg) {
                                if (roomChatRoomGifBgImg.isBlank()) MMKVUtil.getInstance().decodePrimitive(
                                    "roomAnimWallpaperCacheTag" + joinRoomId,
                                    String::class.java
                                ) as String? ?: "" else roomChatRoomGifBgImg
                            } else {
                                (RoomDataCenter.getInstance().roomBackgroundAnimUrl ?: "").let {
                                    if (it.isBlank()) MMKVUtil.getInstance().decodePrimitive(
                                        "roomAnimWallpaperCacheTag" + joinRoomId,
                                        String::class.java
                                    ) as String? ?: "" else it
                                }
                            }

                        // Saves the resolved wallpapers into the room info cache, as the topic
                        // branch does.
                        val roomInfoCache = getRoomInfoCache()
                        roomInfoCache?.let {
                            it.chatRoomInfo?.chatRoomBgImg = RoomDataCenter.getInstance().roomBackgroundUrl?:""
                            it.chatRoomInfo?.chatRoomGifBgImg = RoomDataCenter.getInstance().roomBackgroundAnimUrl?:""
                        }
                        setRoomInfoCache(toJson(roomInfoCache))
                    }
                }
            } else {//不存在这个房间号,即进入到一个新的房间
                // New room with no id: the settings of the normalTheme topic are applied. If
                // several entries carry that id, the last one wins.
                roomThemeListData?.forEach { roomThemeEntity ->
                    if (normalTheme == roomThemeEntity.topicId) {
                        roomThemeCache = roomThemeEntity

                        RoomDataCenter.getInstance().roomSkinId = roomThemeEntity.skinId
                        RoomDataCenter.getInstance().roomThemeBackgroundUrl =roomThemeEntity.bgImgUrl
                        RoomDataCenter.getInstance().seatNum= roomThemeEntity.chatSeatNum
                    }
                }

                RoomDataCenter.getInstance().roomThemeId = normalTheme
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached after a full lookup or a caught exception, but not after an early return that
        // waits for a refresh.
        mRoomContainerView?.setupContentView("RoomActivity.initRoomTheme")
        for (item in RoomDataObserver.getInstance().roomTopInfoListener) {
            // The room's cover, name and identity id go to every top-info listener before any
            // server response arrives.
            item.updateRoomBasisInfo(roomCover, roomName, roomIdentityId, 0)
        }
    }

    override fun initData() {
        // When IMManager reports TIM, the NIM login flag is set to true up front, before
        // basicCheck starts the entry flow.
        if (IMManager.isTIM()) {
            RoomDataCenter.getInstance().nimLoginSuccess = true
        }
        basicCheck()
    }

    override fun initView() {
        Constants.tooLargeExceptionLog("RoomActivity : initView -->")
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomActivity : initView --> ")
        // Clears the shared join action so that a stale value is not read for this room.
        CommonInfoProvider.joinRoomAction = ""
        // Chooses the controller from the role flag already in RoomDataCenter. inChatRoomSuccess
        // chooses again once this room's data is stored.
        initController()
        // EventBus throws if the same subscriber registers twice, hence the check. The subscriber
        // receives password, close-room and other events.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        setupSystemBar(R.color.transparent)
        window?.setBackgroundDrawable(null)
        // Keeps the screen on while in the room; onDestroy clears the flag.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        // Hides the controller's persistent dialog when the screen stops. Any exception from super
        // or the controller is caught and dropped.
        try {
            super.onStop()
            DebugLog.e("HIHSKQFKBVJM", "RoomActivity : onStop --> ")
            RoomDataCenter.getInstance().getController()
                .hideNoDismissDialog("RoomActivity : onStop")
        } catch (e: Exception) {

        }
    }

    override fun onPause() {
        super.onPause()
        DebugLog.e("HIHSKQFKBVJM", "RoomActivity : onPause --> ")
        // needDismissGiftDialog is reset to true in onResume. Other code can set it to false, and
        // then only the emoji dialog is hidden.
        if (RoomDataCenter.getInstance().needDismissGiftDialog) {
            RoomDataCenter.getInstance().getController()
                .hideNoDismissDialog("RoomActivity : onPause")
        } else {
            RoomDataCenter.getInstance().getController().hideEmojiDialog()
        }
    }

    override fun onResume() {
        Constants.tooLargeExceptionLog("RoomActivity : onResume -->")
        super.onResume()
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomActivity : onResume --> ")
        // Restores the default dismissal behaviour for the next pause. The gift view reopens if it
        // was marked visible when the screen left.
        RoomDataCenter.getInstance().needDismissGiftDialog = true
        if (RoomDataCenter.getInstance().giftDialogVisibility) {
            RoomDataCenter.getInstance().getController().showGiftView()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Bundle.size() counts keys. The count is logged before and after restore, and any
        // exception from super is caught.
        val sizeOld = savedInstanceState.size()
        Constants.tooLargeExceptionLog("RoomActivity : onRestoreInstanceState --> savedInstanceState = ${sizeOld} --> begin")

        try {
            super.onRestoreInstanceState(savedInstanceState)
        } catch (e: Exception) {
        }

        Constants.tooLargeExceptionLog("RoomActivity : onRestoreInstanceState --> savedInstanceState = ${sizeOld} --> end")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Same key-count logging around saving state; exceptions from super are caught.
        val sizeOld = outState.size()
        Constants.tooLargeExceptionLog("RoomActivity : onSaveInstanceState --> outState = ${sizeOld} --> begin")

        try {
            super.onSaveInstanceState(outState)
        } catch (e: Exception) {
        }

        Constants.tooLargeExceptionLog("RoomActivity : onSaveInstanceState --> outState = ${sizeOld} --> end")
    }


    override fun onDestroy() {
        Constants.tooLargeExceptionLog("RoomActivity : onDestroy -->")
        super.onDestroy()
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomActivity : onDestroy --> ")
        // Pending verify, join and open retries are dropped here so that none runs against a
        // destroyed screen.
        handlerForRetryEnterRoom.removeCallbacksAndMessages(null)
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // Detaches the controller singleton from this lifecycle and clears the reference to it.
        controller?.let {
            lifecycle.removeObserver(it)
            controller = null
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Unregisters this activity as a room-finish listener, the opposite of the call in
        // inChatRoomSuccess.
        registerListener(false)
        finishFragment = null
        try {
            // Releases the container's views; any exception is caught so the remaining cleanup
            // still runs.
            mRoomContainerView?.releaseViewData()
            mRoomContainerView = null
        } catch (e: Exception) {
        }

        release()
    }

    /**
     * Drops the theme state and the join event. inChatRoomSuccess also calls it after
     * updateRoomTheme, so later theme refreshes must reload the list themselves.
     */
    private fun release() {
        roomThemeCache = null
        roomThemeListData = null
        initEvent = null
    }

    override fun finish() {
        Constants.tooLargeExceptionLog("RoomActivity : finish --> " + this.hashCode())
        super.finish()
    }

    /**
     * Only delegates to passAllCheck.
     */
    private fun basicCheck() {
        passAllCheck()
    }


    private fun registerListener(isRegister: Boolean) {
        // Adds or removes this activity in RoomDataObserver's finish listeners, depending on
        // isRegister.
        RoomDataObserver.getInstance().registerRoomFinishListenerObserver(this, isRegister)
    }

    private fun initController() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomActivity : initController --> ")
        // Picks RoomCreatorController when RoomDataCenter marks the user as creator, otherwise
        // RoomAudienceController.
        controller = if (RoomDataCenter.getInstance().isRoomCreator) {
            DebugLog.e("SUSQIQNERNDN", "进房用户是【房主】")
            RoomCreatorController.getInstance()
        } else {
            DebugLog.e("SUSQIQNERNDN", "进房用户是【非房主】")
            RoomAudienceController.getInstance()
        }
        controller?.let {
            lifecycle.addObserver(it)
            // The controller singleton keeps only a soft reference, so it does not hold this
            // activity strongly.
            it.mContext = SoftReference(this)
        }
    }

    /**
     * 结束房间
     */
    override fun onRoomFinish(isCreator: Boolean) {
        // With no room info there is nothing to summarise, so the activity simply closes.
        // Otherwise the finish fragment replaces the room layout.
        if (RoomDataCenter.getInstance().roomInfo == null) {
            finish()
        } else {
            // the room's layers go as the summary takes their place: kept, their animation view would take the next room's rains
            mRoomContainerView?.releaseViewData()
            mRoomContainerView = null
            finishFragment = RoomFinishFragment()
            val bundle = Bundle()
            // The room info is handed to the fragment through NativeDataHolder under
            // "RoomFinishFragmentData"; only the isCreator flag goes into the arguments bundle.
            NativeDataHolder.saveData(
                "RoomFinishFragmentData", RoomDataCenter.getInstance().roomInfo
            )
            bundle.putBoolean("isCreator", isCreator)
            finishFragment?.arguments = bundle
            try {
                // commitNow applies the replacement synchronously. A failure, for example after
                // state is saved, is only printed.
                supportFragmentManager.beginTransaction().replace(R.id.room_layout_container, finishFragment!!).commitNow()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressedSupport() {
        // Back asks the controller to show its close choice instead of finishing the activity
        // directly.
        RoomDataCenter.getInstance().getController().showClose(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the controller after super.
        RoomDataCenter.getInstance().getController().onActivityResult(requestCode, resultCode, data)
    }

    private fun verifyJoin(room: EventJoinRoom) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "verifyJoin -->")
        DebugLog.e(
            "SUSQIQNERNDN",
            "roomId = ${room.roomId}, inviteId = ${room.inviteId}"
        )

        // Shows the reconnection layout before the request. Every callback path of the request
        // hides it again.
        RoomDataObserver.getInstance().roomContainerListener?.showReconnectionLayout("新版进厅验证接口")

        requestVerifyJoin(room)
    }

    /**
     * [EventBus]接收密码，调用接口请求验证进房
     */
    @Subscribe
    fun onEvent(event: EventJoinRoomPwd) {
        DebugLog.e("HLRMRLVRJYHL", "RoomActivity : onEvent : EventJoinRoomPwd --> roomId = ${event.roomId}")

        // Rebuilds a join request from the password event. Cover, name, topic and background
        // fields are not copied, and verifyJoin does not use them.
        val room = EventJoinRoom()
        room.roomId = event.roomId
        room.userId = event.userId
        room.inviteId = event.inviteId
        room.inviteFromIdentity = event.inviteFromIdentity
        room.inviteFromNickName = event.inviteFromNickName
        room.pwd = event.pwd
        room.tableId = event.tableId
        room.bannerEntity = event.bannerEntity

        verifyJoin(room)
    }

    /**
     * 请求验证进房的接口,密码是非必带的
     */
    private fun requestVerifyJoin(event: EventJoinRoom) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/verifyJoin] 接口 --> begin")
        // Null fields are sent as "", and the password is optional. AutoDispose ties the
        // subscription to this activity's lifecycle, so callbacks stop once the matching lifecycle
        // end is reached.
        RoomApi.verifyJoin(event.roomId ?: "", event.inviteId ?: "", event.pwd ?: "").`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        ).subscribe(object : DefaultSubscriber<RespRoomVerifyJoin?>() {
            override fun onApiError(errorCode: Int, errorMsg: String?, data: Any?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e(
                    "SUSQIQNERNDN",
                    "调用 [chatRoom/verifyJoin] 接口 --> onApiError : errorCode = $errorCode , errorMsg = $errorMsg"
                )

                // A server-side rejection is reported and handled by verifyJoinError without any
                // retry.
                AppApi.uploadBehavior(
                    "进房流程",
                    "onApiError",
                    "请求【chatRoom/verifyJoin】失败",
                    errorCode.toString(),
                    errorMsg
                )

                verifyJoinError(
                    errorCode, errorMsg ?: "", event
                )
            }

            override fun onNetError(errorMsg: String?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e(
                    "SUSQIQNERNDN",
                    "调用 [chatRoom/verifyJoin] 接口 --> onNetError : errorMsg = $errorMsg"
                )
                // Network failures retry with errorCode -1, which verifyJoinError sends to its
                // generic branch once retries run out.
                retryVerifyJoin(event, -1, resources.getString(R.string.net_error))
            }

            override fun onSuccess(join: RespRoomVerifyJoin?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/verifyJoin] 接口 --> onSuccess")

                // Resetting the shared counter here gives joinChatRoom its own full set of
                // attempts.
                retryDelayTimeManageForEnterRoom.resetFailedTimes()
                RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()

                ActivityCollector.hideCurrentLoading()

                // Only a non-null body continues. With a null body the loading views are hidden
                // and no join is made.
                join?.run {
                    //请求成功就隐藏密码输入框
                    EventBus.getDefault().post(EventHideRoomPwdInputDialog())
                    verifyJoinSuccess(event)
                }
            }
        })
    }

    /**
     * 请求加入房间
     */
    private fun joinChatRoom(room: EventJoinRoom) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "joinChatRoom -->")
        DebugLog.e("SUSQIQNERNDN", "roomId = ${room.roomId}, inviteId = ${room.inviteId}")
        // Same reconnection layout as verifyJoin, shown until the join request ends.
        RoomDataObserver.getInstance().roomContainerListener?.showReconnectionLayout("新版进厅接口")

        requestJoinChatRoom(room)
    }

    /**
     * 开房
     */
    private fun openChatRoom() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "openChatRoom -->")
        // The host's open request uses the same reconnection layout and retry counter as the join
        // flow.
        RoomDataObserver.getInstance().roomContainerListener?.showReconnectionLayout("开厅接口")
        requestOpenChatRoom()
    }

    /**
     * [EventBus]关闭房间事件
     */
    @Subscribe
    fun onEvent(event: EventCloseRoom) {
        // Leaving the room is handed to the controller registered in RoomDataCenter.
        RoomDataCenter.getInstance().getController().exitRoom()
    }


    private fun verifyJoinSuccess(room: EventJoinRoom) {
        // A passed verification leads straight to the join request with the same event.
        joinChatRoom(room)
    }

    /**
     * 请求进房的接口
     */
    private fun requestJoinChatRoom(event: EventJoinRoom) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/joinChatRoom] 接口 --> begin")
        // Joins with the room and invite ids, sending "" for nulls, under the same AutoDispose
        // scope as the verify call.
        RoomApi.joinChatRoom(event.roomId ?: "", event.inviteId ?: "").`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        ).subscribe(object : DefaultSubscriber<RespChatRoom?>() {
            override fun onApiError(errorCode: Int, errorMsg: String?, data: Any?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e(
                    "SUSQIQNERNDN",
                    "调用 [chatRoom/joinChatRoom] 接口 --> onApiError : errorCode = $errorCode , errorMsg = $errorMsg"
                )

                AppApi.uploadBehavior(
                    "进房流程",
                    "onApiError",
                    "请求【chatRoom/joinChatRoom】失败",
                    errorCode.toString(),
                    errorMsg.toString()
                )

                // A server error ends the attempt with an error dialog and no retry.
                handleRequestJoinChatRoomFailed(errorCode, errorMsg ?: "")
            }

            override fun onNetError(errorMsg: String?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e(
                    "SUSQIQNERNDN",
                    "调用 [chatRoom/joinChatRoom] 接口 --> onNetError : errorMsg = $errorMsg"
                )

                // Network failure retries through the shared counter.
                retryJoinChatRoom(event, -1, resources.getString(R.string.net_error))
            }

            override fun onSuccess(room: RespChatRoom?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/joinChatRoom] 接口 --> onSuccess")
                retryDelayTimeManageForEnterRoom.resetFailedTimes()
                // Posts the joined room's id, topic and backgrounds so that screens outside the
                // room can refresh their copy.
                EventBus.getDefault().post(EventRefreshOutRoomInfo().run {
                    roomId = room?.chatRoomInfo?.roomId ?: ""
                    topicId = room?.chatRoomInfo?.topicId ?: ""
                    chatRoomBgImg = room?.chatRoomInfo?.chatRoomBgImg ?: ""
                    chatRoomGifBgImg = room?.chatRoomInfo?.chatRoomGifBgImg ?: ""
                    this
                })
                RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
                ActivityCollector.hideCurrentLoading()

                // A null body skips entry. The layout and loading are hidden already, and
                // inChatRoomSuccess is not called.
                room?.run {
                      RoomDataCenter.getInstance().canSendImagesInChatroom=this.canSendImagesInChatroom
                      RoomDataCenter.getInstance().isMuteSeatOptionEnabled = this.isMuteSeatOptionEnabled

                     // The banner from the join event is kept, or an empty BannerEntity when the
                     // event has none.
                     RoomDataCenter.getInstance().roomNavBannerEntity=event.bannerEntity?:BannerEntity()
                      // Inviter details are cached per room id only when both the invite id and
                      // the inviter's nickname are present.
                      if (!event.inviteId.isNullOrBlank() && !event.inviteFromNickName.isNullOrBlank()) {
                         CommonInfoProvider.getRoomInviteInfoCache()[event.roomId ?: ""] = RoomInviteInfoCache(event.inviteFromNickName, event.inviteFromIdentity)
                      }

                    // The hang-up prompt starts unless it was already shown twice today. For
                    // example, a stored time of today with num 2 skips it, while yesterday's time
                    // with num 5 starts it.
                    timeOutInfo?.let {
                        val soundPop = MMKVUtil.getInstance().getMMKV().decodeParcelable(
                            "roomHangUpLog", RoomHangUpLog::class.java, RoomHangUpLog()
                        ) ?: RoomHangUpLog();
                        //今天还没弹过 或 今天弹的次数小于2 可以显示挂机弹窗
                        if (!TimeUtil.isSameDay(soundPop.time,System.currentTimeMillis()) || soundPop.num<2){
                            RoomHangUpObserver.startHangUp(it,chatRoomInfo?.roomId ?: "")
                        }
                    }

                    // A successful join clears the hang-up return room id.
                    CommonInfoProvider.currentReturnRoomIdWhenHangUp = null
                    // Copies choiceLeiZhuNick into the shared red envelope info, using "" when the
                    // response has none.
                    CommonInfoProvider.redEnvelopesInfo?.choiceLeiZhuNick = choiceLeiZhuNick ?: ""

                    inChatRoomSuccess(
                        "JOIN", this, isOpenRoom = false
                    )
                }
            }
        })
    }

    /**
     * 请求开房接口
     */
    private fun requestOpenChatRoom() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/openChatRoom] 接口 --> begin")
        RoomApi.openChatRoom().`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        ).subscribe(object : DefaultSubscriber<RespChatRoom?>() {
            override fun onApiError(errorCode: Int, errorMsg: String?, data: Any?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e(
                    "SUSQIQNERNDN",
                    "调用 [chatRoom/openChatRoom] 接口 --> onApiError : errorCode = $errorCode , errorMsg = $errorMsg"
                )

                // Unlike the verify and join calls, server errors are retried here as well, with
                // their own error code.
                retryOpenChatRoom(errorCode, errorMsg ?: "")
            }

            override fun onNetError(errorMsg: String?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e(
                    "SUSQIQNERNDN", "调用 [chatRoom/openChatRoom] 接口 --> onNetError : errorMsg = $errorMsg"
                )
                retryOpenChatRoom(-1, resources.getString(R.string.net_error))
            }

            override fun onSuccess(room: RespChatRoom?) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/openChatRoom] 接口 --> onSuccess")
                // A null body is treated as a network error, so it counts as a failure and is
                // retried.
                if (room == null) {
                    onNetError("data exception");
                    return
                }
                retryDelayTimeManageForEnterRoom.resetFailedTimes()
                RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()

                RoomDataCenter.getInstance().canSendImagesInChatroom=room.canSendImagesInChatroom
                RoomDataCenter.getInstance().isMuteSeatOptionEnabled = room.isMuteSeatOptionEnabled

                //检查房间挂机状态
                room.timeOutInfo?.let {
                    val soundPop = MMKVUtil.getInstance().getMMKV().decodeParcelable(
                        "roomHangUpLog", RoomHangUpLog::class.java, RoomHangUpLog()
                    ) ?: RoomHangUpLog();
                    //今天还没弹过 或 今天弹的次数小于2 可以显示挂机弹窗
                    if (!TimeUtil.isSameDay(soundPop.time,System.currentTimeMillis()) || soundPop.num<2){
                        RoomHangUpObserver.startHangUp(it,room.chatRoomInfo?.roomId ?: "")
                    }
                }

                // Stores the room id under the host's key. The next OPEN entry in passAllCheck
                // reads it from there.
                MMKVUtil.getInstance().encodePrimitive("userRoomId" + UserAccountProvider.instance().userId, room.chatRoomInfo?.roomId ?: "")

                inChatRoomSuccess("OPEN", room, isOpenRoom = true)
            }
        })
    }


    /**
     * 进房成功
     * @param enteredRoom 是否已经在房间内
     */
    private fun inChatRoomSuccess(from:String, room: RespChatRoom, enteredRoom: Boolean = false, isOpenRoom: Boolean) {
        // Completes entry for all four join types. It defaults and stores the room data, sets
        // flags, theme and role, and then rebuilds and starts the controller. The order matters:
        // updateRoomTheme needs roomThemeListData before release clears it, and setInfo runs
        // before initController reads RoomDataCenter.
        DebugLog.e("BGJRFPNPFSXJ","_")
        DebugLog.e("BGJRFPNPFSXJ","_")
        DebugLog.e("BGJRFPNPFSXJ","inChatRoomSuccess (进房成功) : from = $from, enteredRoom = $enteredRoom, isOpenRoom = $isOpenRoom")

        if (DebugLog.logIsOpen) DebugLog.e("SUSQIQNERNDN","roomInfo = ${toJson(room)}")


        // A missing theme id is set to normalTheme on the response object itself, so setInfo
        // stores the defaulted value.
        if (room.roomThemeId.isNullOrBlank()) {
            room.roomThemeId = normalTheme
        }

        RoomDataCenter.getInstance().setInfo(room)
        room.chatRoomInfo?.roomId?.let {
            if (it.isNotBlank()) {
                // A browse event is reported only when the room id is non-blank.
                AppApi.uploadBehavior("聊天室页面",null,"浏览",null,null,null,it)
            }
        }


        // Marks the app as inside a room with no room left in the back task.
        CommonInfoProvider.hasRoomInBackTask = false
        CommonInfoProvider.isInChatRoom = true

        updateRoomTheme(room.roomThemeId ?: "",isOpenRoom,enteredRoom)

        // The role is derived from the manager id and the admin flag, with "" when either is
        // missing.
        setRoleType(room.chatRoomInfo?.managerUserId ?: "", room.chatRoomInfo?.isAdmin ?: "")

        // The controller is chosen again now that the room data is stored, then registered for
        // finish callbacks before it enters.
        initController()
        registerListener(true)
        RoomCountDownController.getInstance().createCountDown()

        // enteredRoom true, as on RETURN, tells the controller the user is already in the room.
        controller?.enterRoom(enteredRoom)
        ChatRoomBGMPlayer.getPlayer(this)?.refreshPlayState()
        controller?.getAsyncData("inChatRoomSuccess", this, null)
        updateRoomInfo()
        // Theme state is dropped here, after updateRoomTheme has used it.
        release()

        RoomDataObserver.getInstance().roomContainerListener?.hideMaskView()

        VCRVideoModeManage.inChatRoomSuccess(room,enteredRoom)
        VCRTurnOffSoundAnimManage.inChatRoomSuccess(room,enteredRoom)

        // The game dialog opens only when the flag is set and the controller has a fragment
        // manager.
        if (Constants.roomNeedShowGameDialog){
            RoomDataCenter.getInstance().getController().fragmentManager?.let {
                RoomGameDialogV2().show(
                    it,
                    "roomGame",
                    RoomDataCenter.getInstance().getController().mContext?.get()
                )
            }

        }

        if (!(Constants.gameId.isNullOrBlank())){
            CoroutinesUtil.launchMainDelay(
                lifecycleScope,
                { },
                500L
            )
        }
    }

    /**
     * Reconciles the server's theme id with the loaded theme list and then lays out the content.
     * There are three cases: a host open, a topic different from the one cached at start, and the
     * same topic, whose entity is checked for changes. A miss triggers one list refresh per
     * activity, reloading from MMKV in the callback, and returns early.
     */
    private fun updateRoomTheme(roomThemeId:String,isOpenRoom: Boolean,enteredRoom: Boolean) {
        try {
            // An empty list refreshes without a guard. A null list, as after release, skips the
            // loops so no match is found.
            roomThemeListData?.let {
                if (it.isEmpty()) {
                    RoomDataCenter.getInstance().getController().upToDataRoomThemeAndSkin {
                        updateRoomTheme(roomThemeId,isOpenRoom,enteredRoom)
                    }
                    return
                }
            }

            // For a host open, the list entry for the given topic is applied directly;
            // roomThemeCache is not consulted.
            if (isOpenRoom){
                if (roomThemeId.isNotBlank()) {
                    var isNeedUpToData = mutableListOf<Boolean>()
                    roomThemeListData?.forEach { roomThemeEntity ->
                        if (roomThemeId == roomThemeEntity.topicId) {
                            RoomDataCenter.getInstance().roomThemeBackgroundUrl =roomThemeEntity.bgImgUrl
                            RoomDataCenter.getInstance().roomSkinId = roomThemeEntity.skinId
                            RoomDataCenter.getInstance().seatNum= roomThemeEntity.chatSeatNum

                            isNeedUpToData.add(true)
                        } else {
                            isNeedUpToData.add(false)
                        }
                    }
                    // Only the first miss refreshes. After that, updateThemeRefreshed stays true
                    // and a miss continues to setupContentView without setting skin, background or
                    // seat count.
                    if (!isNeedUpToData.contains(true) && !updateThemeRefreshed) {
                        updateThemeRefreshed = true
                        RoomDataCenter.getInstance().getController().upToDataRoomThemeAndSkin {
                            // The callback rereads the stored list because release may already
                            // have cleared roomThemeListData.
                            roomThemeListData = readStoredThemeList()
                            updateRoomTheme(roomThemeId,isOpenRoom,enteredRoom)
                        }
                        return
                    }
                } else {//未收集到这个roomThemeId
                    RoomDataCenter.getInstance().roomThemeId = normalTheme
                }
            } else if (roomThemeId.isNotBlank()) {
                if (roomThemeId != roomThemeCache?.topicId) {
                    // The topic differs from the one cached at start, so its settings are looked
                    // up afresh. A first miss refreshes the list and reruns.
                    var isNeedUpToData = mutableListOf<Boolean>()
                    roomThemeListData?.forEach { roomThemeEntity ->
                        if (roomThemeId == roomThemeEntity.topicId) {
                            RoomDataCenter.getInstance().roomThemeBackgroundUrl =roomThemeEntity.bgImgUrl
                            RoomDataCenter.getInstance().roomSkinId = roomThemeEntity.skinId
                            RoomDataCenter.getInstance().seatNum= roomThemeEntity.chatSeatNum

                            isNeedUpToData.add(true)
                        } else {
                            isNeedUpToData.add(false)
                        }
                    }
                    if (!isNeedUpToData.contains(true) && !updateThemeRefreshed) {
                        updateThemeRefreshed = true
                        RoomDataCenter.getInstance().getController().upToDataRoomThemeAndSkin {
                            roomThemeListData = readStoredThemeList()
                            updateRoomTheme(roomThemeId,isOpenRoom,enteredRoom)
                        }
                        return
                    }
                } else {

                    if (roomThemeId.isNotBlank()) {
                        var isNeedUpToData = mutableListOf<Boolean>()
                        roomThemeListData?.forEach { roomThemeEntity ->
                            if (roomThemeEntity.topicId == roomThemeId) {
                                // All six fields are compared against the entity cached at start.
                                // Any difference clears the theme settings and the per-room cache
                                // and counts as a miss. For example, the same topic with skinId
                                // "3" against a cached "2" clears the settings and, on the first
                                // miss, refreshes.
                                if (!(roomThemeEntity.topicId == roomThemeCache?.topicId && roomThemeEntity.topicName == roomThemeCache?.topicName && roomThemeEntity.wheatConfig == roomThemeCache?.wheatConfig && roomThemeEntity.skinId == roomThemeCache?.skinId && roomThemeEntity.chatSeatNum == roomThemeCache?.chatSeatNum && roomThemeEntity.bgImgUrl == roomThemeCache?.bgImgUrl)) {
                                    clearThemeCache()
                                    isNeedUpToData.add(false)
                                } else {
                                    isNeedUpToData.add(true)
                                }
                            } else {
                                isNeedUpToData.add(false)
                            }
                        }
                        if (!isNeedUpToData.contains(true) && !updateThemeRefreshed) {
                            updateThemeRefreshed = true
                            RoomDataCenter.getInstance().getController().upToDataRoomThemeAndSkin {
                                roomThemeListData = readStoredThemeList()
                                updateRoomTheme(roomThemeId, isOpenRoom, enteredRoom)
                            }
                            return
                        }
                    } else {//未收集到这个roomThemeId
                        RoomDataCenter.getInstance().roomThemeId = normalTheme
                    }
                }
            } else {//未收集到这个roomThemeId
                RoomDataCenter.getInstance().roomThemeId = normalTheme
            }
            // Reached only when no refresh was started, so the content view is laid out once the
            // theme is settled.
            mRoomContainerView?.setupContentView("RoomActivity.updateRoomTheme",enteredRoom)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Resets skin, theme background and seat count. It writes "" to the per-room theme key, which
     * initRoomTheme then treats as having no cached theme.
     */
    private fun clearThemeCache(){
        RoomDataCenter.getInstance().roomThemeBackgroundUrl = ""
        RoomDataCenter.getInstance().roomSkinId = ""
        RoomDataCenter.getInstance().seatNum= 0
        MMKVUtil.getInstance().encodePrimitive("roomThemeCacheTag" + (RoomDataCenter.getInstance().roomId ?: ""), "")
    }

    /**
     * Rereads and parses the stored theme list, returning null when parsing throws.
     */
    private fun readStoredThemeList(): List<RoomThemeEntity>? = try {
        GsonManager.getDefaultGson().fromJson(
            MMKVUtil.getInstance().decodePrimitive("room_theme_content", String::class.java) as String? ?: "",
            object : TypeToken<List<RoomThemeEntity>>() {}.type
        ) as List<RoomThemeEntity>?
    } catch (e: Exception) {
        null
    }

    /**
     * 设置角色身份类型值
     */
    private fun setRoleType(roomManagerId: String, isAdmin: String) {
        DebugLog.e("SUSQIQNERNDN","setRoleType (设置进房用户在房间的角色) : managerUserId = $roomManagerId, isAdmin = $isAdmin")
        // The user is creator when the manager id equals their id, otherwise admin when isAdmin is
        // "1", otherwise normal. For example, a manager id other than the user's with isAdmin "1"
        // gives ADMIN.
        RoomDataCenter.getInstance().roomRoleType = if (roomManagerId == UserAccountProvider.instance().userId) {
            RoomUser.RoleType.CREATOR.value.toInt()//房主
        } else if ("1" == isAdmin) {
            RoomUser.RoleType.ADMIN.value.toInt()//管理员
        } else {
            RoomUser.RoleType.NORMAL.value.toInt()//普通用户
        }
        DebugLog.e("SUSQIQNERNDN","用户角色 = ${RoomDataCenter.getInstance().roomRoleType}")

        // Action bar listeners are told the role may have changed.
        RoomDataObserver.getInstance().roomActionBarListener.let {
            for (item in it) {
                item.onRoleChange()
            }
        }
    }

    private fun updateRoomInfo() {
        // Asks every top-info listener, and the activity view listener if set, to redraw from the
        // stored room info.
        RoomDataObserver.getInstance().roomTopInfoListener?.let {
            for (item in it) {
                item.updateRoomInfo()
            }
        }
        RoomDataObserver.getInstance().roomActivityViewListener?.let {
            it.updateRoomInfo()
        }
    }

    private fun retryJoinChatRoom(room: EventJoinRoom, errorCode: Int, errorMsg: String) {
        // The counter is shared with the open and verify retries. Failures 1 and 2 schedule a
        // retry after retryDelayMillis, and the third reaches 3 and reports the failure.
        retryDelayTimeManageForEnterRoom.increaseFailedTimes()

        // The threshold counts all failures since the last reset, so failures of one call count
        // towards the limit for the next.
        val isShowDialogTooAfterFailedTimes = retryDelayTimeManageForEnterRoom.getFailedTimes() >= 3

        if (isShowDialogTooAfterFailedTimes) {
            DebugLog.e("SUSQIQNERNDN","_")
            DebugLog.e("SUSQIQNERNDN","已达重试 [chatRoom/joinChatRoom] 接口最大次数，显示失败弹窗 -->")


            AppApi.uploadBehavior(
                "进房流程",
                "retryJoinChatRoom",
                "请求【chatRoom/joinChatRoom】失败",
                errorCode.toString(),
                errorMsg
            )

            // Shows the failure through the same path as a server error once the limit is hit.
            handleRequestJoinChatRoomFailed(errorCode, errorMsg)
        } else {
            DebugLog.e("SUSQIQNERNDN","延迟后重试 [chatRoom/joinChatRoom] 接口")

            handlerForRetryEnterRoom.postDelayed({
                requestJoinChatRoom(room)
            }, retryDelayTimeManageForEnterRoom.retryDelayMillis)
        }
    }

    private fun retryOpenChatRoom(errorCode: Int, errorMsg: String) {
        // The same threshold applies. When it is reached, the layout is hidden and the message
        // shown, with no behaviour report.
        retryDelayTimeManageForEnterRoom.increaseFailedTimes()

        val isShowDialogTooAfterFailedTimes = retryDelayTimeManageForEnterRoom.getFailedTimes() >= 3

        if (isShowDialogTooAfterFailedTimes) {
            DebugLog.e("SUSQIQNERNDN","_")
            DebugLog.e("SUSQIQNERNDN","已达重试 [chatRoom/openChatRoom] 接口最大次数，显示失败弹窗 -->")

            RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
            showError(errorMsg)
        } else {
            DebugLog.e("SUSQIQNERNDN","延迟后重试 [chatRoom/openChatRoom] 接口")

            handlerForRetryEnterRoom.postDelayed({
                requestOpenChatRoom()
            }, retryDelayTimeManageForEnterRoom.retryDelayMillis)
        }
    }

    private fun retryVerifyJoin(room: EventJoinRoom, errorCode: Int, errorMsg: String) {
        // Same counting as the other retries. The final failure goes to verifyJoinError with the
        // last error code, -1 for network failures.
        retryDelayTimeManageForEnterRoom.increaseFailedTimes()

        val isShowDialogTooAfterFailedTimes = retryDelayTimeManageForEnterRoom.getFailedTimes() >= 3

        if (isShowDialogTooAfterFailedTimes) {
            DebugLog.e("SUSQIQNERNDN","_")
            DebugLog.e("SUSQIQNERNDN","已达重试 [chatRoom/verifyJoin] 接口最大次数，显示失败弹窗 -->")


            AppApi.uploadBehavior(
                "进房流程",
                "retryVerifyJoin",
                "请求【chatRoom/verifyJoin】失败",
                errorCode.toString(),
                errorMsg
            )

            verifyJoinError(errorCode, errorMsg, room)
        } else {
            DebugLog.e("SUSQIQNERNDN","延迟后重试 [chatRoom/verifyJoin] 接口")


            handlerForRetryEnterRoom.postDelayed({
                requestVerifyJoin(room)
            }, retryDelayTimeManageForEnterRoom.retryDelayMillis)
        }
    }

    /**
     * Final join failure: clears the hang-up return id, hides the layout and shows the message.
     */
    private fun handleRequestJoinChatRoomFailed(errorCode: Int, errorMsg: String) {
        DebugLog.e("SUSQIQNERNDN","_")
        DebugLog.e("SUSQIQNERNDN","handleRequestJoinChatRoomFailed --> code = $errorCode, message = $errorMsg")

        CommonInfoProvider.currentReturnRoomIdWhenHangUp = null
        RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
        showError(errorMsg)
    }

    private fun verifyJoinError(errorCode: Int, errorMsg: String, room: EventJoinRoom) {

        // Closes the loading dialog before any branch, so a password prompt or error is not
        // covered by it.
        dismissLoadingDialog()

        when {
            // Only positive codes are matched against the password errors. A network failure
            // arrives as -1 and goes straight to the generic branch.
            errorCode > 0 -> {
                when {
                    // The room needs a password, so the password input opens with this request. A
                    // later EventJoinRoomPwd starts verification again.
                    errorCode == RoomUser.JoinErrorCode.NEED_PASSWORD.value -> {
                        RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
                        Navigator.showJoinRoomPwdInput(room)
                    }
                    errorCode == RoomUser.JoinErrorCode.WRONG_PASSWORD.value -> {
                        RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
                        // Notifies the open password dialog that the password was wrong.
                        EventBus.getDefault().post(EventRoomPwdError())
                    }
                    else -> {
                        // A failed rejoin of the room saved for hang-up return is reported as that
                        // room having closed.
                        if (room.roomId == CommonInfoProvider.currentReturnRoomIdWhenHangUp) {
                            AppApi.uploadBehavior("聊天室页面","","浏览","重连聊天室已关闭提示")
                        }
                        CommonInfoProvider.currentReturnRoomIdWhenHangUp = null
                        // The password dialog is closed only when this request actually carried a
                        // password.
                        if (!room.pwd.isNullOrBlank()){
                            EventBus.getDefault().post(EventHideRoomPwdInputDialog())
                        }
                        RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
                        showError(errorMsg)
                    }
                }
            }
            else -> {
                if (room.roomId == CommonInfoProvider.currentReturnRoomIdWhenHangUp) {
                    AppApi.uploadBehavior("聊天室页面","","浏览","重连聊天室已关闭提示")
                }
                CommonInfoProvider.currentReturnRoomIdWhenHangUp = null
                if (!room.pwd.isNullOrBlank()){
                    EventBus.getDefault().post(EventHideRoomPwdInputDialog())
                }
                RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
                showError(errorMsg)
            }
        }
    }


    /**
     * Intent extra names for the join type and the join event JSON, plus the MMKV key under which
     * the join type is stored.
     */
    companion object {
       @JvmStatic
       val joinRoomType = "joinRoomType"
       @JvmStatic
       val joinRoomEvent = "joinRoomEvent"
       @JvmStatic
       val joinRoomTypeKey = "joinRoomTypeKey"
    }
}
