/*
 * Joins the current room's IM chat room through whichever backend IMManager reports: a TIM group
 * join, or a NIM chat-room entry that carries a profile extension. The outcome goes to
 * ChatRoomHandleListener, then the member list, seat queue and auto-open banner are loaded.
 * handlerRoomMessage takes each incoming custom attachment and matches its type in a single when.
 * The result is writes to RoomDataCenter, RoomMemberCache and RoomDataQueueCenter, calls on
 * RoomDataObserver listeners or the room controller, or EventBus posts. Gift attachments go
 * through helpers that split multi-recipient gifts and combos and choose an animation route from
 * the configured limits. The listener must be set before any join completes, and onDestroy ends
 * the EventBus registration made in init.
 */
package com.bribemex.kisslive.room.control

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import cn.dranovel.simple_network_engine.other.DebugLog
import cn.dranovel.simple_network_engine.other.DebugLog.e
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.checkGroupId
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment
import com.bribemex.kisslive.nim.chatroom.util.GiftType
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.data.RoomUserParser
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.BluetoothUtils
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.toastNow
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import io.reactivex.disposables.Disposable
import com.alibaba.fastjson.JSON
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventRefreshRoomSeatUI
import com.bribemex.kisslive.nim.chatroom.module.MagicGiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.UserExtAttachment
import com.bribemex.kisslive.room.data.roomWelcomeBtnCache
import com.bribemex.kisslive.room.model.transformToRoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.widget.dialog.RoomGameDialogV2
import com.bribemex.kisslive.util.toastLongNow
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import android.graphics.Bitmap
import com.bribemex.kisslive.model.RoomInviteInfoCache
import com.bribemex.kisslive.net.bean.resp.RelationInfoSimplify
import com.bribemex.kisslive.net.bean.resp.RelationInfosSimplify
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toJson
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.bumptech.glide.Glide
import com.bribemex.kisslive.eventbus.AutoShowRedEnvelopeRain
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainAttachment
import com.bribemex.kisslive.util.ThreadManager
import com.netease.nimlib.sdk.RequestCallback
import java.util.ArrayList
import com.bribemex.kisslive.eventbus.EventMyRoomRefresh
import com.bribemex.kisslive.eventbus.EventPkMatchSucceed
import com.bribemex.kisslive.eventbus.EventRefreshOutRoomInfo
import com.bribemex.kisslive.eventbus.EventRoomIntoLevelUpdate
import com.bribemex.kisslive.eventbus.EventRoomLevelUpdate
import com.bribemex.kisslive.eventbus.EventRoomWheelMorePlayerWantJoin
import com.bribemex.kisslive.model.MyRoomEntity
import com.bribemex.kisslive.model.RoomType
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment
import com.bribemex.kisslive.nim.chatroom.module.BurstGoldReachesTheStandardAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomAnnouncementUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomBackgroundAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomClearMsgListAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomCoverUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteMicAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMemberLeaveAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageBilliardsInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageDominoInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageNewLudoInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageUmoInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMicMuteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomNameUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomPlayingGameEntranceAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomQueueDataUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomRankAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatSVipLevelChangeStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.nim.chatroom.module.ErrorAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelCancelAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelMorePlayerWantJoinAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelStageAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelWinnerAttachment
import com.bribemex.kisslive.nim.chatroom.module.LocalMicMuteAttachment
import com.bribemex.kisslive.nim.chatroom.module.MatchGameAttachment
import com.bribemex.kisslive.nim.chatroom.module.NewGiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.NewMagicGiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.R2RPkStartCountDownAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesAddAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesReceiveAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesRemoveAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomAdminChangeAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomBadgeLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomBarrageLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomClosedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomGiftRainAnimAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomImageMixedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomIntoLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomLudoFinishAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomMessageBgLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomNewUpSeatRequestAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomParkingLotUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomPkR2RWillStart
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketResultAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomSVipChanged
import com.bribemex.kisslive.nim.chatroom.module.RoomSeatNumUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomSendPermissionsChangeAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomSudGameClosedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomSudGameRoomIdAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomThemeChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomThemeLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomTypeChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserBanAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserKickAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserMuteMessageAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfigChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeAddDelVideoAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeOnOffAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeVideoPlayStatusChangedAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.room.data.getRoomInfoCache
import com.bribemex.kisslive.room.data.setRoomInfoCache
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.ui.room.gamematch.GameMatchManager
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toastDebug
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.eventbus.EventNIMLoginSuccess
import com.bribemex.kisslive.room.data.roomWelcomeBtnCache
import com.bribemex.kisslive.util.StackPerformer
import com.bribemex.kisslive.util.StringUtil.getIntFromObject
import com.bribemex.kisslive.util.StringUtil.getStringFromObject
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import java.lang.ref.SoftReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each instance registers itself with the default EventBus on construction and receives events
 * from then on.
 *
 * Dispatches each incoming chat-room attachment by its type to room state, message queues,
 * listeners and events.
 */
class ChatRoomController {
    companion object {
        const val TAG = "ChatRoomController"
    }

    //房间id
    var mRoomId: String? = null

    /**
     * True only while a TIM join waits for login. enterChatRoomEx sets it together with
     * tempAddress and tempRetry when V2TIMManager is not yet logged in.
     * onEvent(EventNIMLoginSuccess) checks it to replay the join. enterChatRoomEx and onDestroy
     * reset all three.
     */
    private var isWaitingJoinChatRoom = false
    /**
     * Must be assigned through setChatRoomHandleListener before a join completes.
     * joinIMChatRoomSuccess, joinIMChatRoomFailed and the queue-update branch call it without an
     * isInitialized check, so an unset listener throws UninitializedPropertyAccessException there.
     * Only kickedOutRoom checks it first.
     */
    lateinit var mChatRoomHandleListener: ChatRoomHandleListener

    /**
     * The address list saved for a deferred TIM join, replayed by onEvent. It is null whenever no
     * join is waiting.
     */
    var tempAddress: List<String>? = null
    /**
     * The retry flag saved with tempAddress for the deferred join. It is false whenever no join is
     * waiting.
     */
    var tempRetry = false

    /**
     * Handle of the in-flight TIM online-member request. getOnlineUserList disposes it before
     * starting a new one, and onDestroy disposes it, so an outdated response is not delivered to
     * OnlineUserListSubscriber.
     */
    private var netRequestHandleForGetChatRoomListOnlineUser: Disposable? = null

    /**
     * init is the only place the instance registers with EventBus, and onDestroy is the only place
     * it unregisters. Each constructed controller stays subscribed to EventNIMLoginSuccess until
     * onDestroy runs.
     */
    init {
        e("SUSQIQNERNDN", "_")
        e("SUSQIQNERNDN", "ChatRoomController : init --> ")

        //注册事件
        EventBus.getDefault().register(this)
    }

    /**
     * 获取管理员
     */
    private fun getAdminInfo() {
        // Asks NIM for online normal members of mRoomId, passing 0 and 30 as the query's paging
        // arguments, so one call returns at most 30 members.
        val service = NIMClient.getService(ChatRoomService::class.java)
        val queryResult = service.fetchRoomMembers(
            mRoomId,
            MemberQueryType.ONLINE_NORMAL,
            0,
            30
        )
        queryResult.setCallback(object :
            RequestCallbackWrapper<List<ChatRoomMember>>() {
            override fun onResult(
                code: Int,
                resultList: List<ChatRoomMember>?,
                exception: Throwable?
            ) {
                // Only a 200 code with a non-empty list changes anything. Any other code, a null
                // list or an empty list leaves both member caches as they were.
                if (code == 200 && !CollectionUtil.isEmpty(resultList)) {
                    val userList: MutableList<RoomUser> = ArrayList()
                    for (member in resultList!!) {
                        val user = RoomUserParser.getInstance()
                            .parseFromChatRoomMember(member)
                        userList.add(user)

                        // While the members are walked, the logged-in user's own entry is checked.
                        // If NIM reports that account as muted, message sending is muted in
                        // RoomDataCenter. An unmuted entry does not clear a mute that was already
                        // set.
                        if (!member.account.isNullOrBlank()) {
                            if (member.account == UserAccountProvider.instance().userId) {
                                if (member.isMuted) {
                                    RoomDataCenter.getInstance().setMessageMute(true)
                                }
                            }
                        }
                    }

                    // The same parsed list is stored in both the normal-member cache and the
                    // general member cache under mRoomId. getGuestInfo fills only the general
                    // cache.
                    RoomMemberCache.getInstance().putNormalMember(
                        "请求【云信】API fetchRoomMembers (ONLINE_NORMAL) 成功", mRoomId, userList
                    )
                    RoomMemberCache.getInstance().put(
                        "请求【云信】API fetchRoomMembers (ONLINE_NORMAL) 成功", mRoomId, userList
                    )
                }
            }
        })
    }

    /**
     * InlinedApi is suppressed because the Android 12 Bluetooth permission constants are used only
     * behind the SDK_INT >= S check below.
     */
    @SuppressLint("InlinedApi")
    private fun getAudioPermissions() {
        // Runs only when the room controller still holds a context reference whose activity is not
        // destroyed and is a BaseActivity. In every other case nothing is checked or requested.
        val mContext = RoomDataCenter.getInstance().controller.mContext
        if (mContext != null) {
            val ctx = mContext.get()
            if (ctx != null && !AppUtil.checkActivityDestroy(ctx)) {
                if (ctx is BaseActivity) {
                    val checkPermissions: Boolean
                    val permissionObservable: Observable<Boolean>

                    // With a Bluetooth audio device connected, extra permissions are requested
                    // alongside RECORD_AUDIO. On Android 12 (S) and later these are the scan,
                    // advertise and connect permissions. On older versions they are coarse and
                    // fine location, which Bluetooth scanning needed there.
                    if (BluetoothUtils.hasBluetoothAudioDevice(ctx)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            checkPermissions = ctx.checkPermissions(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_ADVERTISE,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                            permissionObservable = ctx.permissions.request(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_ADVERTISE,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                        } else {
                            checkPermissions = ctx.checkPermissions(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                            )
                            permissionObservable = ctx.permissions.request(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                            )
                        }
                    } else {
                        // With no Bluetooth audio device, only the microphone permission is
                        // checked and requested.
                        checkPermissions = ctx.checkPermissions(Manifest.permission.RECORD_AUDIO)
                        permissionObservable =
                            ctx.permissions.request(Manifest.permission.RECORD_AUDIO)
                    }

                    // The request runs only when at least one permission in the chosen set is
                    // missing. Any result other than true shows the recording-permission toast,
                    // and a grant does nothing further.
                    if (!checkPermissions) {
                        permissionObservable.compose(RxSchedulersHelper.threadOnIOMain())
                            .subscribe { isTrue ->
                                if (isTrue != true) {
                                    toastNow(R.string.recording_permission)
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * 获取嘉宾
     */
    private fun getGuestInfo() {
        // The same NIM fetch as getAdminInfo, but for guest members with a limit of 300. The
        // result goes only into the general member cache, and the logged-in user's mute state is
        // not checked here.
        val service = NIMClient.getService(ChatRoomService::class.java)
        val queryResult = service.fetchRoomMembers(
            mRoomId,
            MemberQueryType.GUEST,
            0,
            300
        )
        queryResult.setCallback(object : RequestCallbackWrapper<List<ChatRoomMember>>() {
            override fun onResult(
                code: Int,
                resultList: List<ChatRoomMember>?,
                exception: Throwable?
            ) {
                // As in getAdminInfo, a failing code or an empty list leaves the cache untouched.
                if (code == 200 && !CollectionUtil.isEmpty(
                        resultList
                    )
                ) {
                    val userList: MutableList<RoomUser> = ArrayList()
                    for (member in resultList!!) {
                        val user = RoomUserParser.getInstance()
                            .parseFromChatRoomMember(member)
                        userList.add(user)
                    }
                    RoomMemberCache.getInstance().put(
                        "请求【云信】API fetchRoomMembers (GUEST) 成功", mRoomId, userList
                    )
                }
            }
        })
    }

    /**
     * 获取房间的所有在线用户（成员列表）
     */
    private fun getOnlineUserList(from: String?) {
        e("SUSQIQNERNDN", "_")
        val roomId = RoomDataCenter.getInstance().roomId
        e(
            "SUSQIQNERNDN",
            "getOnlineUserList(请求在线成员列表) --> roomId = $roomId , from = $from"
        )
        // The room id here comes from RoomDataCenter, not from mRoomId. A null or empty id ends
        // the call before any request is made.
        if (roomId.isNullOrEmpty()) {
            e("SUSQIQNERNDN", "roomId 无效直接返回！！！")
            return
        }

        // On TIM the list comes from the server API. Disposing the previous request first means
        // only the latest response reaches OnlineUserListSubscriber. On NIM, admins and guests are
        // fetched in parallel using mRoomId, not the roomId checked above.
        if (IMManager.isTIM()) {
            e("UZTOQBIYQJDLN", "调用 [api/chatRoom/listOnlineUser] 接口 --> begin")

            netRequestHandleForGetChatRoomListOnlineUser?.dispose()
            netRequestHandleForGetChatRoomListOnlineUser =
                ChatRoomApi.getReqGetChatRoomListOnlineUser(
                roomId
            ).subscribeWith(OnlineUserListSubscriber(roomId))
        } else {
            getAdminInfo()
            getGuestInfo()
        }
    }

    /**
     * TIM group callbacks, added and removed by registerChatRoomMsgObserve. Each callback first
     * ignores group ids that checkGroupId rejects. Member entry and REST custom data only produce
     * logs, and only a member leaving changes cached state.
     */
    private val groupListener = object : V2TIMGroupListener() {
        override fun onMemberEnter(
            groupID: String?,
            memberList: MutableList<V2TIMGroupMemberInfo>?
        ) {
            e("IEWGDCFQFTUS", "_")
            e(
                "IEWGDCFQFTUS",
                "onMemberEnter --> groupID = $groupID , memberList = ${memberList?.size}"
            )
            if (checkGroupId(groupID)) {
                e("IEWGDCFQFTUS", "有用户进入了当前聊天室 -->")
                if (DebugLog.logIsOpen) {
                    // Every entering member is logged one per line, but only when DebugLog logging
                    // is switched on.
                    memberList?.forEachIndexed { index, v2TIMGroupMemberInfo ->
                        e(
                            "IEWGDCFQFTUS",
                            "[$index] --> userID = ${v2TIMGroupMemberInfo.userID} , nickName = ${v2TIMGroupMemberInfo.nickName}"
                        )
                    }
                }
            }
        }

        override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
            e("IEWGDCFQFTUS", "_")
            e(
                "IEWGDCFQFTUS",
                "onMemberLeave --> groupID = $groupID , member = ${member?.userID} , nickName = ${member?.nickName}"
            )
            if (checkGroupId(groupID)) {
                e("IEWGDCFQFTUS", "有用户离开了当前聊天室 -->")
                // A leave without a member object passes an empty id, which onRoomMemberExit
                // ignores. The first argument is only written to the log.
                onRoomMemberExit("【腾讯】- onMemberLeave", member?.userID ?: "")
            }
        }

        override fun onReceiveRESTCustomData(groupID: String?, customData: ByteArray?) {
            e("IEWGDCFQFTUS", "_")
            e(
                "IEWGDCFQFTUS",
                "onReceiveRESTCustomData --> groupID = $groupID , customData = ${customData?.size}"

            )
            if (checkGroupId(groupID)) {
                e("IEWGDCFQFTUS", "有用户进入了当前聊天室 -->")
            }
        }
    }

    /**
     * 转化为RoomMsg
     *
     * @param user,  msg
     */
    private fun convertToMsg(user: RoomUser, msg: RoomMsg) {
        // Copies identity fields from the user into the message. Null or empty user values are
        // skipped, so whatever msg already held for that field is kept.
        if (!user.userId.isNullOrEmpty()) {
            msg.fromAccount = user.userId
        }
        if (!user.nickName.isNullOrEmpty()) {
            msg.nickName = user.nickName
        }
        if (!user.vip.isNullOrEmpty()) {
            // vip is text. toInt() throws NumberFormatException for non-numeric text, and nothing
            // in this method catches it. Callers such as onRoomMemberIn reach this line with
            // values taken from message extensions.
            msg.vip = user.vip?.toInt() ?: 0
        }
        // svipLevel is copied with no emptiness check, so a zero on the user replaces any level
        // already on the message.
        msg.sVipLevel = user.svipLevel
        if (!user.isOurUser.isNullOrEmpty()) {
            msg.isOurUser = user.isOurUser
        }
        //根据vip等级做不同的进房提示
        if (user.vipLevel > 0) {
            msg.isVipEnterMessage = true
        } else {
            msg.isEnterMessage = true
        }
    }

    /**
     * The user id is only tested for emptiness and is not passed on. RoomDataCenter is just told
     * that one more seat applicant arrived.
     */
    private fun addApplyMicList(userId: String?) {
        if (!TextUtils.isEmpty(userId)) {
            RoomDataCenter.getInstance().changeApplySeatUserAdd()
        }
    }

    /**
     * 组装通知数据对象（小游戏相关）
     */
    private fun getRoomMsg(
        inviteGameType: String?,
        tableId: String?,
        headImageList: List<String>?,
        gameTableType: String?,
        seatsNum: Int,
        rewardGoldsJson: String?
    ): RoomMsg {
        // Builds a message with no ChatRoomMessage and empty text that carries only the
        // game-invite fields. Null type, images and reward JSON become empty values, while tableId
        // and gameTableType may stay null.
        val msg = RoomMsg(null, "")
        msg.inviteGameType = inviteGameType ?: ""
        msg.tableId = tableId
        msg.headImageList = headImageList ?: emptyList()
        msg.gameTableType = gameTableType
        msg.seatsNum = seatsNum
        msg.rewardGoldsJson = rewardGoldsJson ?: ""

        return msg
    }

    /**
     * 礼物消息
     *
     * @param attachment, message, fromUserId = "", customData = ""
     */
    private fun handleGiftGroupMsg(
        attachment: GiftGroupAttachment,
        message: ChatRoomMessage?,
        fromUserId: String = "",
        customData: String = ""
    ) {
        e("JKTITDQFLOXN", "收到1条幸运礼物消息 --> ")
        // needApi equal to "1" means the gift results must be fetched. loadLuckyGiftResult is
        // called with the sender and attachment.ext, and GiftGroupMsgSubscriber receives this
        // controller to carry on. Any other value, including null, processes the gifts embedded in
        // the attachment at once.
        if (TextUtils.equals(attachment.needApi, "1")) {
            //异步获取
            e(
                "JKTITDQFLOXN",
                "数据量比较大, 需要请求接口异步获取 (needApi is 1) --> fromUserId = $fromUserId , msgId = ${attachment.ext}"
            )
            ChatRoomApi.loadLuckyGiftResult(fromUserId, attachment.ext).subscribe(
                GiftGroupMsgSubscriber(
                    attachment,
                    message,
                    this,
                    fromUserId,
                    customData
                )
            )
        } else {
            //直接显示即可
            e(
                "JKTITDQFLOXN",
                "直接显示即可 (needApi is 2) --> fromUserId = $fromUserId , customData = $customData"
            )
            // customData goes in the fromNickname position of processLuckyGift.
            processLuckyGift(message, attachment, fromUserId, customData)
        }
    }

    /**
     * 处理礼物消息
     *
     * @param attachment, message
     */
    private fun handleGiftMsg(
        attachment: GiftAttachment,
        message: ChatRoomMessage?,
        source: String = "",
        customData: String = "",
        groupId: String?
    ) {
        // The whole body runs inside a try, so an exception from one gift is printed and swallowed
        // and the caller's loop over recipients continues.
        try {
            // A gift addressed to the logged-in user adds to the running totals in RoomDataCenter.
            // receiveMoney is added to getDiamond only for diamond gifts, and sendMoney is added
            // to getGold for every gift.
            if (attachment.toUserId == UserAccountProvider.instance().userId) {
                if (attachment.isDiamond) run {
                    RoomDataCenter.getInstance().getDiamond += attachment.receiveMoney
                }
                RoomDataCenter.getInstance().getGold += attachment.sendMoney
            }

            //显示内容
            val context = attachment.giftNameByLanguage

            // Building the message, queueing it and choosing an animation all sit inside this
            // check for GiftType.RED_ENVELOPE. For any other gift type, the method stops after the
            // totals update above.
            if (attachment.giftType == GiftType.RED_ENVELOPE) {
                // With no ChatRoomMessage (the TIM route), the message is built from the
                // attachment, sender and customData. Otherwise it is built from the NIM message
                // with the gift name as its text.
                val msg =
                    if (message == null) RoomMsg(
                        attachment,
                        attachment.fromUserId ?: "",
                        attachment.giftNameByLanguage,
                        customData
                    ) else RoomMsg(
                        message,
                        context
                    )
                msg.groupId = groupId
                if (message != null) {
                    val vipLevel = attachment.sVipLevel
                    // A nonzero sVipLevel on the attachment wins, and 0 falls back to svipLevel in
                    // the message's remote extension. officialImg likewise prefers the
                    // attachment's value unless that is null or blank.
                    msg.sVipLevel = if (vipLevel == 0) StringUtil.getIntFromObject(
                        message.remoteExtension["svipLevel"]
                    ) else vipLevel

                    msg.officialImg = if (attachment.officialImg.isNullOrBlank()) StringUtil.getStringFromObject(
                        message.remoteExtension["officialImg"]
                    ) else attachment.officialImg

                    // The family fields come only from the remote extension, so they are set only
                    // on the NIM route, where message is not null.
                    msg.familyLevel =
                        StringUtil.getStringFromObject(message.remoteExtension["familyLevel"])

                    msg.familyName =
                        StringUtil.getStringFromObject(message.remoteExtension["familyName"])
                    msg.familyImgUrl =
                        StringUtil.getStringFromObject(message.remoteExtension["familyImgUrl"])
                }

                // The text line is queued before the loading check, so it still appears while
                // isHkysLoading suppresses every animation below.
                splitGiftMessage(msg)
                if (RoomDataCenter.getInstance().isHkysLoading) {
                    return
                }

                // isHideMsg starts true unless animLimit is "1". A missing config also counts as
                // true here, because null differs from "1".
                val tempConfig = RoomDataCenter.getInstance().getConfig()
                var isHideMsg = tempConfig?.animLimit != "1"
                val config = RoomDataCenter.getInstance().getConfig()
                // With a config present, sendMoney must also reach animLimitNum. For example, with
                // animLimit "0" and animLimitNum 100, a gift worth 150 keeps isHideMsg true, and
                // one worth 50 turns it false.
                isHideMsg = if (config != null) {
                    config.animLimitNum <= attachment.sendMoney && isHideMsg
                } else isHideMsg
                // A gift that has an animation file and passes the limit goes to the
                // full-animation queue. That also requires not fast mode, showAnim,
                // noSudGameShowAnim and no hideAnimation, or nothing plays. Any other gift not
                // marked hideAnimation takes the bitmap route animation plus a streamer. That path
                // has no fast-mode check.
                if (!TextUtils.isEmpty(attachment.giftAnim) && isHideMsg) {
                    if (!UserAccountProvider.instance().isFastMode && RoomDataCenter.getInstance()
                            .showAnim
                        && RoomDataCenter.getInstance().noSudGameShowAnim
                        && !attachment.hideAnimation
                    ) {
                        // The first argument is a label for this gift category.
                        RoomDataQueueCenter.getInstance().putGiftAnim("常规礼物", msg)
                    }
                } else if (!attachment.hideAnimation) {
                    // playNormalGiftAnim repeats its own limit checks, so this call may still end
                    // without playing.
                    playNormalGiftAnim(attachment)
                    splitStreamer(msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 处理礼物相关的消息
     */
    private fun handleMagicGiftMsg(
        attachment: MagicGiftAttachment,
        message: ChatRoomMessage?,
        s: String = ""
    ) {
        // Unlike handleGiftMsg, totals here are added only outside fast mode and with both
        // animation switches on. A magic gift received while animations are off does not change
        // getDiamond or getGold.
        if (!UserAccountProvider.instance().isFastMode()) {
            if (RoomDataCenter.instance.showAnim && RoomDataCenter.instance.noSudGameShowAnim && attachment.toUserId == UserAccountProvider.instance()
                    .getUserId()
            ) {
                if (attachment.isDiamond) {
                    RoomDataCenter.instance.getDiamond += attachment.receiveMoney
                }
                RoomDataCenter.instance.getGold += attachment.sendMoney
            }
        }
        // The NIM message is preferred when present. Otherwise the message is built from the
        // attachment and sender, with s passed in the customData position.
        val msg = if (message != null) {
            RoomMsg(message, attachment.getGiftNameByLanguage())
        } else {
            val fromUserId = attachment.fromUserId ?: ""
            RoomMsg(attachment, fromUserId, attachment.getGiftNameByLanguage(), s)
        }
        // The attachment's sVipLevel and officialImg overwrite the message values unconditionally.
        // There is no fallback to the remote extension as in handleGiftMsg.
        msg.sVipLevel = attachment.sVipLevel
        msg.officialImg = attachment.officialImg
        // Only the public-screen text is queued for magic gifts; this method queues no animation.
        splitGiftMessage(msg)
    }

    /**
     * 房间管理员的处理
     *
     * @param userId
     * @param isAdd
     */
    private fun handlerRoomAdmin(userId: String, isAdd: Boolean) {
        // A blank user id does nothing at all, including no listener notifications.
        if (!userId.isBlank()) {
            DebugLog.e("NEXZLLNQDZXFVCG", "_")
            if (isAdd) {
                // Promoting the logged-in user switches the local role type to ADMIN, marks
                // roomInfo with isAdmin "1" and shows a toast. Other users are handled only
                // through the cache below.
                if (userId == UserAccountProvider.instance().getUserId()) {
                    //登录用户成为房间管理员
                    DebugLog.e("NEXZLLNQDZXFVCG", "登录用户成为 房间管理员 -->")
                    RoomDataCenter.instance.roomRoleType = RoomUser.RoleType.ADMIN.value.toInt()
                    RoomDataCenter.instance.roomInfo?.isAdmin = "1"
                    toast(R.string.room_be_admin)
                }
                // If the member is cached, they get the ADMIN role and lose any mute, are stored
                // in the normal-member list, and the top-user list is rebuilt. Seat listeners then
                // receive the member with the same tag RoomDataCenter uses for seat role changes.
                val member = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)
                member?.apply {
                    role = RoomUser.RoleType.ADMIN.value
                    isMuted = false
                    RoomMemberCache.instance.updateMemberAdmin(this)
                    RoomMemberCache.instance.putNormalMember(RoomDataCenter.instance.roomId, this)
                    RoomDataCenter.instance.updateRoomTopUserList()
                    val tag = "RoomDataCenter:changeOnSeatUserRoleChange"
                    for (observer in RoomDataObserver.instance.seatDataListener) {
                        observer.onSeatUserChange(tag, member, false)
                    }
                }
                // Action-bar listeners get onRoleChange even when the member is not in the cache,
                // so the logged-in user's buttons refresh after their own promotion.
                for (obj in RoomDataObserver.instance.roomActionBarListener) {
                    obj.onRoleChange()
                }
            } else {
                if (userId == UserAccountProvider.instance().getUserId()) {
                    //登录用户失去 房间管理员
                    DebugLog.e("NEXZLLNQDZXFVCG", "登录用户失去 房间管理员 -->")
                    RoomDataCenter.instance.roomRoleType = RoomUser.RoleType.NORMAL.value.toInt()
                    RoomDataCenter.instance.roomInfo?.isAdmin = "2"
                    toast(R.string.room_not_admin)
                    // On losing admin, roomInfo's isAdmin becomes "2" and the cached room game
                    // list is dropped. The list is cleared so it can load again for the lower
                    // role.
                    RoomGameDialogV2.clearGameListLocalCache()
                }
                val member = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)
                member?.apply {
                    role = RoomUser.RoleType.NORMAL.value
                    RoomMemberCache.instance.updateMemberAdmin(this)
                    // The demoted member stays in the general cache with the NORMAL role but is
                    // taken out of the normal-member list. This is the reverse of the promotion
                    // branch.
                    RoomMemberCache.instance.removeNormalMember(RoomDataCenter.instance.roomId, userId)
                    RoomDataCenter.instance.updateRoomTopUserList()
                    val tag = "RoomDataCenter:changeOnSeatUserRoleChange"
                    for (observer in RoomDataObserver.instance.seatDataListener) {
                        observer.onSeatUserChange(tag, member, false)
                    }
                }
                for (obj in RoomDataObserver.instance.roomActionBarListener) {
                    obj.onRoleChange()
                }
            }
        }
    }

    /**
     * 房间禁言的处理
     *
     * @param userId
     * @param isAdd
     */
    private fun handlerRoomSendPermissions(userId: String, isAdd: Boolean) {
        // Only changes that target the logged-in user are handled. Mute changes for other users
        // arrive here and are ignored.
        if (!userId.isBlank()) {
            if (userId == UserAccountProvider.instance().getUserId()) {
                if (isAdd) {
                    // isAdd true means the user is now muted. The mute flag is set, a long toast
                    // is shown if the context is still alive, and a cached entry is marked muted
                    // and stored in the normal-member list.
                    RoomDataCenter.instance.setMessageMute(true)
                    (RoomDataCenter.instance.controller.mContext?.get()?.getString(R.string.msg_banned)).toastLongNow()
                    RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)?.apply {
                        isMuted = true
                        RoomMemberCache.instance.updateMemberMuted(this)
                        RoomMemberCache.instance.putNormalMember(RoomDataCenter.instance.roomId, this)
                    }
                } else {
                    // Unmuting clears the flag and, for a cached entry, takes it out of the
                    // normal-member list again.
                    RoomDataCenter.instance.setMessageMute(false)
                    (RoomDataCenter.instance.controller.mContext?.get()?.getString(R.string.msg_allow)).toastLongNow()
                    RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)?.apply {
                        isMuted = false
                        RoomMemberCache.instance.updateMemberMuted(this)
                        RoomMemberCache.instance.removeNormalMember(RoomDataCenter.instance.roomId, userId)
                    }
                }
            }
        }

    }

    /**
     * A null message becomes an empty string before onEnterFail.
     */
    private fun joinIMChatRoomFailed(code: Int, message: String?) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "joinIMChatRoomFailed(加入IM聊天室失败) --> code = $code ， message = $message")
        mChatRoomHandleListener.onEnterFail(code, message ?: "")
    }

    /**
     * 加入IM聊天室成功
     */
    private fun joinIMChatRoomSuccess(msg: String, data: EnterChatRoomResultData? = null) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "joinIMChatRoomSuccess(加入IM聊天室成功) --> roomId = $mRoomId")

        // Set before anything else: joinTIMGroupComplete drops any further completion once this
        // flag is true, which prevents a second success from repeating the steps below.
        RoomDataCenter.instance.joinIMChatRoomSuccess = true

        // Entry work then runs in a fixed order. The members are loaded, the listener hears
        // success (data is null on the TIM route), the room id is recorded in MMKV, the nav banner
        // is opened and a pending red envelope rain is shown.
        getOnlineUserList("加入IM聊天室成功")
        //入房成功
        mChatRoomHandleListener.onEnterSuccess(data)

        //标记上次加入房间的ID
        MMKVUtil.instance.encodePrimitive("last_join_room_id", mRoomId)
        // autoBannerEntity runs before the two checks below because its no-type branch is what
        // sets lotteryShowPay and lotteryGuide.
        autoBannerEntity()
        // a red envelope rain whose streamer brought the user here starts falling
        autoShowRedEnvelopeRain()

        // lotteryShowPay opens the gold payment view, and lotteryGuide asks every action bar to
        // show the send-gift guide.
        if (RoomDataCenter.instance.lotteryShowPay) {
            RoomDataCenter.instance.controller.showPayGold()
        }
        if (RoomDataCenter.instance.lotteryGuide) {
            for (obj in RoomDataObserver.instance.roomActionBarListener) {
                obj.showSendGiftGuidePop()
            }
        }
    }

    /**
     * 加入腾讯群组完成
     * @param roomId String
     * @param isSuccess Boolean
     * @param errorCode Int
     * @param errorMsg String?
     */
    private fun joinTIMGroupComplete(
        roomId: String,
        isSuccess: Boolean,
        errorCode: Int,
        errorMsg: String?
    ) {

        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e(
            "SUSQIQNERNDN",
            "加入腾讯群组完成 --> 请求加入的房间ID = $roomId, 当前所在房间ID = ${RoomDataCenter.instance.roomId} ， isSuccess = $isSuccess"
        )

        // The join result is used only while the user is still in a chat room, still in the
        // requested room, and not yet joined. A callback that arrives after leaving or switching
        // rooms, or a duplicate success, is only logged.
        if (CommonInfoProvider.isInChatRoom && RoomDataCenter.instance.roomId == roomId && !RoomDataCenter.instance.joinIMChatRoomSuccess) {
            DebugLog.e("SUSQIQNERNDN", "用户还在房间 && 当前所在房间和请求加入的房间一致 && 之前没有加入过IM聊天室 --> 此时才可以执行下一步操作 -->")
            if (isSuccess) {
                //进入IM聊天室
                joinIMChatRoomSuccess("腾讯")

            } else {

                joinIMChatRoomFailed(errorCode, errorMsg)
            }
        } else {
            // The first failing condition, checked in the same order as above, decides which
            // reason is logged.
            when {
                !CommonInfoProvider.isInChatRoom -> DebugLog.e("SUSQIQNERNDN", "用户已经不在房间 !!!")
                RoomDataCenter.instance.roomId != roomId -> DebugLog.e(
                    "SUSQIQNERNDN",
                    "请求加入的房间和当前房间不一致 !!!"
                )
                else -> DebugLog.e(
                    "SUSQIQNERNDN",
                    "用户已经加入过IM聊天室了(不要重复加入IM聊天室) !!!"
                )
            }
        }

    }

    private fun onRoomMemberExit(roomId: String?, userId: String?) {
        DebugLog.e("UZTOQBIYQJDLN", "_")
        DebugLog.e("UZTOQBIYQJDLN", "有用户离开房间 --> from = $roomId , userId = $userId")
        // The first parameter carries a source label and is only logged. Removal uses mRoomId,
        // with null turned into an empty string. A null or empty user id returns early.
        if (TextUtils.isEmpty(userId)) {
            return
        }
        // The user is removed from both the general member cache and the normal-member list.
        RoomMemberCache.instance.removeMember(mRoomId ?: "", userId!!)
        RoomMemberCache.instance.removeNormalMember(mRoomId ?: "", userId!!)
    }

    private fun onRoomMemberIn(from: String?, member: UserExtAttachment?) {

        DebugLog.e("ABSOGQPXMHQMPPD", "_")
        DebugLog.e("ABSOGQPXMHQMPPD", "有新用户进入房间 (收到1条进房消息 300)")
        DebugLog.e("ABSOGQPXMHQMPPD", "消息携带的信息 : userId = ${member?.userId}, shortId = ${member?.shortId}, identityId = ${member?.identityId}, nickName = ${member?.nickName}, mountParam = ${member?.mountParam}")

        // The TIM entry path: the UserExtAttachment carried by a custom message becomes a
        // RoomUser, which is recorded, may get a welcome line, is cached, and has its seat state
        // restored.
        val roomMsg = RoomMsg()
        //进入聊天室的用户信息
        val member4KMessage = member.transformToRoomUser()
        member4KMessage.run {

            // from is the room id here, and null becomes an empty string.
            roomId = from ?: ""

            // enterTime is the local clock corrected by RoomDataCenter.differTime. The NIM variant
            // below uses the message's own time instead.
            enterTime = System.currentTimeMillis() + RoomDataCenter.instance.differTime

            //数据中心 : 标记用户是否在线
            isOnline = true

            //数据中心 : 新增进房用户信息
            RoomDataQueueCenter.instance.putRoomUserIn(member4KMessage)

            //是否收到及过滤进房公告
            if ((RoomDataCenter.instance.intoRoomMsgLevel == 0 || vipLevel > 0 || roomWelcomeBtnCache)) {
                //数据中心 : 新增通知消息
                convertToMsg(member4KMessage, roomMsg)
                // Reached only when intoRoomMsgLevel is 0, the user has vipLevel above 0, or
                // roomWelcomeBtnCache is set. For example, level 1 with vipLevel 0 and the cache
                // flag off records the user without any welcome line.
                RoomDataQueueCenter.instance.putRoomMessage(roomMsg)
            }

            DebugLog.e("ABSOGQPXMHQMPPD", "转成RoomUser之后的信息 : member.agoraUID = $agoraUID, member.userId = $userId , member.shortId = $shortId , member.nickName = $nickName,member.role = $role")
            if (DebugLog.logIsOpen) {
                DebugLog.e("GZHTUEMUNCVAFR", "该用户的 CP/挚友 关系 : relationInfo = ${JSON.toJSONString(member4KMessage.relationInfo)}")
            }
            // This entry replaces any cached one for the same user, so the mute flags are copied
            // back onto it just below.
            RoomMemberCache.instance.put("收到【腾讯】300自定义消息(有用户进房)", member4KMessage.roomId, member4KMessage)

            // If the user already sits on a seat, the four mute flags of that seat entry are
            // copied onto the cache entry just stored, so rejoining keeps the seat's mute state.
            val oldMember = RoomDataCenter.instance.mOnSeatUsers[member4KMessage.userId] as RoomUser?
            oldMember?.run {
                RoomMemberCache.instance.getMember(member4KMessage.roomId, member4KMessage.userId)?.apply {
                    this.isMuted = this@run.isMuted
                    this.isMutedByAdmin = this@run.isMutedByAdmin
                    this.isLocalMute = this@run.isLocalMute
                    this.isMicMuted = this@run.isMicMuted
                }
            }

            //人员进房后，刷新该人员麦位的UI
            val info = RoomDataCenter.instance.getUserOnSeatInfo(member4KMessage.userId)
            // Only a user who is already seated triggers a seat refresh, and only that user's seat
            // number is refreshed.
            if (null != info) {
                DebugLog.e("UZTOQBIYQJDLN", "_")
                DebugLog.e("UZTOQBIYQJDLN", "新进房的用户已经在麦，需要刷新他所在的麦位UI --> seatNum = ${info.seatNum}")

                EventBus.getDefault()
                    .post(EventRefreshRoomSeatUI(false, info.seatNum))
            }
        }

    }

    private fun playNormalGiftAnim(giftAttachment: GiftAttachment) {
        DebugLog.e("TNRKNHZRKKHH", "_")
        DebugLog.e("TNRKNHZRKKHH", "playNormalGiftAnim (GiftAttachment) --> ")
        // canPlay starts true for gifts without an animation file or when animLimit is "1".
        var canPlay =
            giftAttachment.giftAnim.isNullOrBlank() || RoomDataCenter.getInstance().config?.animLimit == "1"

        // A gift cheaper than animLimitNum is always allowed. For example, with limit 100, a
        // 50-coin gift with an animation file and animLimit "0" plays here. This is the case
        // handleGiftMsg routes away from the full animation.
        if (RoomDataCenter.getInstance().config != null
            && (RoomDataCenter.getInstance().config?.animLimitNum ?: 0) > giftAttachment.sendMoney
        ) {
            canPlay = true
        }

        // Stops for attachments already shown, for lucky gifts (processLuckyGift marks its split
        // gifts CHAT_ROOM_LUCKY_GIFT), when canPlay is false, and while isHkysLoading.
        if (giftAttachment.hasShowed ||
            giftAttachment.giftType == GiftType.CHAT_ROOM_LUCKY_GIFT ||
            !canPlay ||
            RoomDataCenter.getInstance().isHkysLoading
        ) return
        try {
            val context = RoomDataCenter.getInstance().controller.mContext?.get()
            if (context != null) {
                val imgUrl = giftAttachment.giftImg
                // A cached bitmap plays at once and marks the attachment shown. Otherwise Glide
                // loads the image with a 60000 ms timeout into NormalGiftImageTarget, which
                // receives this controller so it can finish the animation once the load completes.
                val giftBitmap: Bitmap? = RoomMemberCache.getInstance().getGiftCache(imgUrl)
                if (giftBitmap != null) {
                    playNormalGiftAnim(giftBitmap, giftAttachment.toUserId)
                    giftAttachment.hasShowed = true
                } else {
                    Glide.with(context)
                        .asBitmap()
                        .load(StringUtil.getImageUrl(imgUrl, ""))
                        .timeout(60000)
                        .into(NormalGiftImageTarget(giftAttachment, this))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun processGurBanGift(
        message: ChatRoomMessage?,
        attachment: ChatGurBanAnimationAttachment,
        fromUserId: String = "",
        fromNickname: String = "",
        IMMsgId: String = ""
    ) {
        RoomMsg().attachment = attachment
        // The same animation gate as handlerRoomMessage applies, plus isHkysLoading. When the gate
        // fails, nothing is queued, not even text.
        if (!RoomDataCenter.getInstance().isHkysLoading &&
            !UserAccountProvider.instance().isFastMode &&
            RoomDataCenter.getInstance().showAnim &&
            RoomDataCenter.getInstance().noSudGameShowAnim
        ) {
            // On TIM, the queued message comes from the attachment, sender and IMMsgId.
            // handlerRoomMessage passes only the sender, so IMMsgId and fromNickname are empty
            // there.
            if (IMManager.isTIM()) {
                RoomDataQueueCenter.getInstance().putGiftAnim(
                    "古尔邦节",
                    RoomMsg(attachment, fromUserId, "", IMMsgId)
                )
            }
            // On NIM, the ChatRoomMessage is used when present. Otherwise the message is built
            // from the attachment, sender and nickname.
            if (IMManager.isNIM()) {
                RoomDataQueueCenter.getInstance().putGiftAnim(
                    "古尔邦节",
                    message?.let { RoomMsg(it) } ?: RoomMsg(
                        attachment,
                        fromUserId,
                        fromNickname
                    )
                )
            }
        }
    }

    /**
     * 幸运礼物
     */
    fun processLuckyGift(
        message: ChatRoomMessage?,
        attachment: GiftGroupAttachment,
        fromUserId: String = "",
        fromNickname: String = ""
    ) {
        val msgList = mutableListOf<RoomMsg>()
        // 拆分
        if (!attachment.gifts.isNullOrEmpty()) {
            // Each gift bean becomes its own public-screen line with a fresh CHAT_ROOM_LUCKY_GIFT
            // attachment. On NIM every line starts from the same ChatRoomMessage, and on TIM from
            // the group attachment.
            attachment.gifts.forEach { bean ->
                val msg = if (IMManager.isNIM()) {
                    RoomMsg(message)
                } else {
                    RoomMsg(attachment, fromUserId, "", fromNickname)
                }
                // The bean's nickname replaces the one taken from the message, so each split line
                // shows its own sender name.
                msg.nickName = parseNick(bean.fromNickName)
                val giftAttachment = GiftAttachment()
                giftAttachment.giftType = GiftType.CHAT_ROOM_LUCKY_GIFT
                giftAttachment.count = bean.count
                giftAttachment.toUserId = bean.toUserId
                giftAttachment.toNickName = bean.toNickName
                giftAttachment.giftImg = bean.giftImg
                giftAttachment.originallyGiftImg = bean.originallyGiftImg
                giftAttachment.giftNameMap = bean.getGiftNameMap()
                // All split lines share the group's random prize name map.
                giftAttachment.randomGiftNameMap = attachment.randomGiftNameMap // 幸运礼物随机点奖
                msg.attachment = giftAttachment
                msg.fromAccount = fromUserId
                //超级会员
                try {
                    // attachment.ext is parsed again for every bean. If it does not parse, the
                    // exception is printed, both fields keep their defaults, and the line is still
                    // added.
                    val jsonObject = JSON.parseObject(attachment.ext)
                    if (jsonObject.containsKey("svipLevel")) {
                        msg.sVipLevel = jsonObject.getIntValue("svipLevel")
                    }
                    if (jsonObject.containsKey("officialImg")) {
                        msg.officialImg = jsonObject.getString("officialImg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                msgList.add(msg)

                //送给自己的礼物：累计钻石和金币
                if (bean.toUserId == UserAccountProvider.instance().userId) {
                    if ("1" == bean.isDiamond) {
                        RoomDataCenter.getInstance().getDiamond += bean.receivedMoney
                    }
                    RoomDataCenter.getInstance().getGold += bean.sendMoney
                }
            }
        }
        // Called even when gifts is null or empty, with an empty list in that case.
        RoomDataQueueCenter.getInstance().putRoomMessageList(msgList)
        // Split lines are queued before this gate, so they appear even when animations are
        // suppressed.
        if (RoomDataCenter.getInstance().isHkysLoading ||
            UserAccountProvider.instance().isFastMode ||
            !RoomDataCenter.getInstance().showAnim ||
            !RoomDataCenter.getInstance().noSudGameShowAnim
        ) {
            return
        }
        when {
            // A single animation entry covers the whole group, not one per bean.
            IMManager.isTIM() -> {
                RoomDataQueueCenter.getInstance().putGiftAnim(
                    "幸运礼物",
                    RoomMsg(attachment, fromUserId, "", fromNickname)
                )
            }
            IMManager.isNIM() -> {
                RoomDataQueueCenter.getInstance().putGiftAnim(
                    "幸运礼物",
                    RoomMsg(message)
                )
            }
        }
    }

    /**
     * TIM 请求加入房间
     */
    private fun requestJoinTIMGroup(roomId: String) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "joinTIMGroup(请求加入腾讯群组) --> 请求加入的房间ID = $roomId")
        // Success and error both go through joinTIMGroupComplete, which checks the user is still
        // in the room the join was made for. The join message text is fixed.
        V2TIMManager.getInstance().joinGroup(roomId, "it's me!", object : V2TIMCallback {
            override fun onSuccess() {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "TIM : joinGroup : onSuccess --> ")
                joinTIMGroupComplete(roomId, true, 0, "")
            }

            override fun onError(code: Int, desc: String) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "TIM : joinGroup : onError --> code = $code , desc = $desc")
                joinTIMGroupComplete(roomId, false, code, desc)
            }
        })
    }

    /**
     * Builds the profile map other clients read when this user enters. It is set as both extension
     * and notify extension, and onRoomMemberIn(ChatRoomNotificationAttachment, ChatRoomMessage)
     * reads the same keys back into a RoomUser.
     */
    private fun setEnterRoomExtension(entity: EnterChatRoomData) {
        entity.setNick(UserAccountProvider.instance().nickName)
        val extension = HashMap<String, Any?>()
        extension["vip"] = UserAccountProvider.instance().costLevel
        extension["sVip"] = UserAccountProvider.instance().sVipLevel
        extension["headImg"] = UserAccountProvider.instance().headImg
        extension["age"] = UserAccountProvider.instance().age
        extension["gender"] = UserAccountProvider.instance().sex
        extension["aguid"] = UserAccountProvider.instance().agoraUID
        extension["isOurUser"] = UserAccountProvider.instance().isOurUser
        extension["nobility"] = UserAccountProvider.instance().nobility
        extension["identityIdLevel"] = UserAccountProvider.instance().identityIdLevel
        // Each mount key is added only when its value is non-empty.
        if (UserAccountProvider.instance().horseDress != null) {
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.dressId)) {
                extension["mountId"] = UserAccountProvider.instance().horseDress?.dressId
            }
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.animationUrl)) {
                extension["mountUrl"] = UserAccountProvider.instance().horseDress?.animationUrl ?: ""
            }
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.animationType)) {
                extension["mountType"] = UserAccountProvider.instance().horseDress?.animationType
            }
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.inRoomColor)) {
                extension["mountInRoomColor"] =
                    UserAccountProvider.instance().horseDress?.inRoomColor
            }
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.nickNameColor)) {
                extension["mountNickNameColor"] =
                    UserAccountProvider.instance().horseDress?.nickNameColor
            }
        }

        // The head dress keys are added whenever a head dress exists, even if its URLs are null.
        if (UserAccountProvider.instance().headDress != null) {
            extension["headDressAnimationUrl"] =
                UserAccountProvider.instance().headDress?.headerDressAnimationUrl
            extension["headDressImageUrl"] =
                UserAccountProvider.instance().headDress?.headerDressImageUrl
        }

        extension["admin"] = RoomDataCenter.getInstance().isRoomAdmin
        extension["officialImg"] = UserAccountProvider.instance().user?.officialEntity?.officialImg ?: ""

        // The invite info for this room is removed from the cache while it is read, so it goes out
        // with one entry only. A later entry to the same room carries no invite.
        val cache = CommonInfoProvider.getRoomInviteInfoCache()
            .remove(RoomDataCenter.getInstance().roomId) as RoomInviteInfoCache?

        if (cache != null) {
            if (!cache.inviteFromNickName.isNullOrBlank()) {
                extension["inviteFromNickName"] = cache.inviteFromNickName
                extension["inviteFromIdentity"] = cache.inviteFromIdentity
            }
        }
        if (CommonInfoProvider.relationInfo != null) {
            val simplify = RelationInfoSimplify()
            // Each cp and multi relation is cut down to five fields before the whole set is
            // serialized to a JSON string under relationInfo.
            if (CommonInfoProvider.relationInfo.cpRelationInfo.isNotEmpty() &&
                CommonInfoProvider.relationInfo.cpRelationInfo.size > 0
            ) {
                CommonInfoProvider.relationInfo.cpRelationInfo.forEach {
                    val s = RelationInfosSimplify(
                        it.userId,
                        it.headImg,
                        it.roomEffect,
                        it.roomEffect2,
                        it.seatEffect
                    )
                    simplify.cpRelationInfo.add(s)
                }
            }
            if (CommonInfoProvider.relationInfo.multiRelationList.isNotEmpty() &&
                CommonInfoProvider.relationInfo.multiRelationList.size > 0
            ) {
                CommonInfoProvider.relationInfo.multiRelationList.forEach {
                    val s = RelationInfosSimplify(
                        it.userId,
                        it.headImg,
                        it.roomEffect,
                        it.roomEffect2,
                        it.seatEffect
                    )
                    simplify.multiRelationList.add(s)
                }
            }
            // relationInfo is stored as a JSON string inside the map, which is why the reader
            // parses it with GsonManager.
            extension["relationInfo"] = GsonManager.parseBean2Json(simplify)
        }

        if (CommonInfoProvider.mountParam != null) {
            extension["mountParam"] = GsonManager.parseMap2Json(CommonInfoProvider.mountParam as Map<String, Any>)
        }

        // "1" marks an invisible entry, and an empty string marks a normal one.
        extension["invisibilityJoin"] =
            if (UserAccountProvider.instance().isInvisibilityJoin) "1" else ""

        //家族信息 String
        var familyName =
            MMKVUtil.getInstance()
                .decodePrimitive("familyName" + (UserAccountProvider.instance().userId ?: ""), String::class.java)
        // The family values come from MMKV keys suffixed with the user id, and any stored value
        // that is not a String becomes "". Only non-blank values are added, under the short keys
        // fN, fL and fI.
        familyName = when (familyName) {
            is String -> {
                familyName
            }
            else -> ""
        }
        var familyLevel =
            MMKVUtil.getInstance()
                .decodePrimitive("familyLevel" + (UserAccountProvider.instance().userId ?: ""), String::class.java)
        familyLevel = when (familyLevel) {
            is String -> {
                familyLevel
            }
            else -> ""
        }
        var familyImgUrl =
            MMKVUtil.getInstance()
                .decodePrimitive("familyImgUrl" + (UserAccountProvider.instance().userId ?: ""), String::class.java)
        familyImgUrl = when (familyImgUrl) {
            is String -> {
                familyImgUrl
            }
            else -> ""
        }
        // The short keys fN, fL, fI, mp and uId must match what the entry-notification reader
        // looks up.
        if (familyName.isNotBlank()) extension["fN"] = familyName
        if (familyLevel.isNotBlank()) extension["fL"] = familyLevel
        if (familyImgUrl.isNotBlank()) extension["fI"] = familyImgUrl

        //坐骑
        var mountParam = UserAccountProvider.instance().user?.horseDress?.horseDressImageUrl ?: ""
        if (mountParam.isNotBlank()) extension["mp"] = mountParam

        if (UserAccountProvider.instance().identityId.isNotBlank())
            extension["uId"] = UserAccountProvider.instance().identityId ?: ""

        // The serialized map is trimmed in two steps when it passes 1024 characters: relationInfo
        // goes first, then all three family keys if it is still too long. For example, a
        // 1300-character map holding 400 characters of relationInfo drops to about 900 and keeps
        // the family data. Nothing else is removed.
        if (toJson(extension).length > 1024 && extension.containsKey("relationInfo")) {
            extension.remove("relationInfo")
        }
        if (toJson(extension).length > 1024) {
            if (extension.containsKey("fN")) extension.remove("fN")
            if (extension.containsKey("fL")) extension.remove("fL")
            if (extension.containsKey("fI")) extension.remove("fI")
        }

        // The same map is used as both the member extension and the notification extension.
        entity.setExtension(extension)
        entity.setNotifyExtension(extension)
    }

    /**
     * 拆分礼物消息
     */
    private fun splitGiftMessage(msg: RoomMsg) {
        // Messages without a GiftAttachment are dropped without queueing anything.
        if (msg.attachment == null || msg.attachment !is GiftAttachment) return
        val giftAttachment: GiftAttachment =
            msg.attachment as GiftAttachment
        // times above 1 marks a combo. count is divided by times with integer division, and the
        // same msg object is queued times times. For example, count 10 and times 5 give count 2 in
        // five list entries; count 7 and times 2 give 3.
        if (giftAttachment.times > 1) {
            // The division changes the shared attachment, so splitStreamer, which runs later in
            // handleGiftMsg, sees the per-step count.
            giftAttachment.count = giftAttachment.count / giftAttachment.times
            val msgArr = mutableListOf<RoomMsg>()
            for (i in 0 until giftAttachment.times) {
                msgArr.add(msg)
            }
            RoomDataQueueCenter.getInstance().putRoomMessageList(msgArr)
        } else {
            RoomDataQueueCenter.getInstance().putRoomMessage(msg)
        }
    }

    fun autoBannerEntity() {
        DebugLog.e("", "_")
        DebugLog.e("", "ChatRoomController : autoBannerEntity (自动打开对应的游戏)")
        val controller = RoomDataCenter.getInstance().controller
        val weakRef = controller.mContext
        weakRef?.let {
            val activity = it.get()
            if (activity != null && !AppUtil.checkActivityDestroy(activity)) {
                // Uses RoomDataCenter.roomNavBannerEntity. When the activity is gone or destroyed,
                // nothing happens.
                val bannerEntity = RoomDataCenter.getInstance().roomNavBannerEntity
                bannerEntity?.apply {
                    val bannerType = type
                    if (!bannerType.isNullOrBlank()) {
                        val info = "$type$identity$ratio , 是否全屏展示 = ${fullScreenStatus}"
                        DebugLog.e("", info)
                        when (bannerType) {
                            "system" -> {
                                // For "system" banners, identity picks the feature: "redEnvelopes"
                                // opens the send-red-packet dialog, "wheel" opens the wheel
                                // settings and "ludo" opens Ludo.
                                if (identity == "redEnvelopes") {
                                    RoomDataCenter.getInstance().controller.showSendRedPacketDialog()
                                }
                                // The wheel needs both wheelCommonInfo and a container listener,
                                // and ensureGameWheel runs before showSetting so the wheel
                                // listener exists when it is asked.
                                if (identity == "wheel") {
                                    CommonInfoProvider.wheelCommonInfo?.let { wheelCommonInfo ->
                                        RoomDataObserver.getInstance().roomContainerListener?.let { containerListener ->
                                            containerListener.ensureGameWheel()
                                            RoomDataObserver.getInstance().roomGameWheelListener?.showSetting(wheelCommonInfo)
                                        }
                                    }
                                }
                                if (identity == "ludo") {
                                    // A Ludo state of "1" or "2" shows the running game, and any
                                    // other state shows the create screen. With no Ludo data,
                                    // nothing opens.
                                    RoomDataCenter.getInstance().ludo?.let { ludo ->
                                        if (ludo.ludoState == "1" || ludo.ludoState == "2") {
                                            RoomDataCenter.getInstance().controller.showLudo()
                                        } else {
                                            RoomDataCenter.getInstance().controller.showLudoCreate()
                                        }
                                    }
                                }
                            }

                            "web" -> {
                                // "web" banners open the URL in a web dialog with the given ratio.
                                RoomDataCenter.getInstance().controller.showWebDialog(
                                    bannerUrl ?: "",
                                    ratio ?: ""
                                )
                                when (identity) {
                                    "guessDot" -> {
                                    }
                                    "guessDotThree" -> {
                                    }
                                    "guessDotMany" -> {
                                    }
                                    "taoquan" -> {
                                    }
                                    "lottery" -> {
                                    }
                                }
                            }

                            "hkys", "hotGame" -> {
                                // "hkys" and "hotGame" share this branch, and a fullScreenStatus
                                // of 1 requests full screen.
                                RoomDataCenter.getInstance().controller.getHkysGameUrl(
                                    identity ?: "",
                                    type ?: "",
                                    ratio ?: "",
                                    fullScreenStatus == 1
                                )
                            }

                            "" -> {
                                RoomDataCenter.getInstance().controller.showBaiShunWebDialog(identity?.toLongOrNull() ?: 0, ratio ?: "")
                            }

                            "newWeb" -> {
                                // "newWeb" and "newFullWeb" leave the dialog flow and open a
                                // separate page, the second in full-screen form.
                                Navigator.navToHtml(
                                    activity,
                                    bannerUrl ?: "",
                                    null
                                )
                            }

                            "newFullWeb" -> {
                                Navigator.navToHtmlFullScreen(
                                    activity,
                                    bannerUrl ?: "",
                                    null
                                )
                            }

                            "" -> {
                                RoomDataCenter.getInstance().controller.showYomiGameDialog(
                                    identity,
                                    fullScreenStatus == 1,
                                    ratio
                                )
                            }

                            else -> {}
                        }
                    } else {
                        // A banner without a type only sets the flags that joinIMChatRoomSuccess
                        // reads right after this call. The guide is tied to AppUtil.isChuanYin(),
                        // and payment is shown when showFirstRecharge is "1".
                        if (showGuide) {
                            // Written only when showGuide is true, so flags from an earlier banner
                            // stay otherwise.
                            RoomDataCenter.getInstance().lotteryGuide = AppUtil.isChuanYin()
                            RoomDataCenter.getInstance().lotteryShowPay = "1" == showFirstRecharge
                        }
                    }
                }
                return
            }
        }
    }

    fun enterRoom(isBackMain: Boolean, retry: Boolean) {
        if (isBackMain) {
            // isBackMain true runs a full IM join with RoomDataCenter.roomAddress, or an empty
            // list when that is null.
            enterChatRoomEx(RoomDataCenter.getInstance().roomAddress ?: mutableListOf(), retry)
        } else {
            // With isBackMain false, the chat room is not rejoined. Only the member list and seat
            // queue are reloaded, the Agora handler is re-added and the banner is run.
            getOnlineUserList("从悬浮窗回到房间")
            getChatRoomQueue("ChatRoomController:enterRoom:从悬浮窗返回房间")
            RoomDataCenter.getInstance().controller.addAgoraEventHandler()
            autoBannerEntity()
        }
        // The audio permission check runs in both cases.
        getAudioPermissions()
    }

    fun enterChatRoomEx(address: List<String>, tempRetry: Boolean) {
        DebugLog.e("", "_")
        DebugLog.e("", "$address , retry = $tempRetry")
        // Clears any deferred join first, so only the latest request can be waiting.
        isWaitingJoinChatRoom = false
        tempAddress = null
        this.tempRetry = false
        // Adds the TIM group listener; on NIM this call does nothing.
        registerChatRoomMsgObserve(true)
        if (IMManager.isTIM()) {
            // On TIM, address is not used. The join goes out immediately when logged in, otherwise
            // the arguments are kept for onEvent to replay.
            if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
                requestJoinTIMGroup(mRoomId ?: "")
            } else {
                // Not logged in to TIM yet: remember the request and join later
                isWaitingJoinChatRoom = true
                tempAddress = address
                this.tempRetry = tempRetry
            }
        } else {
            DebugLog.e("", "${mRoomId}")
            // On NIM, the profile extension is attached before the entry request is sent.
            val param = EnterChatRoomData(mRoomId)
            setEnterRoomExtension(param)
            // A non-empty address list puts NIM in independent mode. The lambda maps each address
            // through ChatRoomHttpClient.getChatRoomHttpAddress for the room and account, using
            // the cached NIM credentials.
            if (address.isNotEmpty()) {
                DebugLog.e("", "开启了 [独立模式]")
                param.setIndependentMode(
                    { roomId, accountId ->
                        val list = mutableListOf<String?>()
                        address.forEach { ip ->
                            list.add(ChatRoomHttpClient.getChatRoomHttpAddress(ip, roomId, accountId))
                        }
                        list
                    },
                    CommonInfoProvider.cacheNIMId,
                    CommonInfoProvider.cacheNIMPwd
                )
                // Avatar and nickname are set on the entry data only in independent mode.
                param.avatar = UserAccountProvider.instance().headImg ?: ""
                param.nick = UserAccountProvider.instance().nickName ?: ""
            } else {
                DebugLog.e("", "没有开启 [独立模式]")
            }
            // Success forwards the result data to joinIMChatRoomSuccess. A failure passes its
            // code, and an exception passes code 0 with the exception text.
            NIMClient.getService(ChatRoomService::class.java).enterChatRoom(param)
                .setCallback(object : RequestCallback<EnterChatRoomResultData> {
                    override fun onSuccess(result: EnterChatRoomResultData) {
                        DebugLog.e("", "加入 云信聊天室 onSuccess --> mRoomId = ${mRoomId}")
                        joinIMChatRoomSuccess("", result)
                    }

                    override fun onFailed(code: Int) {
                        DebugLog.e("", "加入 云信聊天室 onFailed --> mRoomId = ${mRoomId} , errorCode = $code")
                        joinIMChatRoomFailed(code, "")
                    }

                    override fun onException(exception: Throwable) {
                        DebugLog.e("", "加入 云信聊天室 onException --> mRoomId = ${mRoomId}${exception.message}")
                        joinIMChatRoomFailed(0, exception.message ?: "")
                    }
                })
        }
    }

    /**
     * Leaves through IMManager and clears the last_join_room_id marker written on successful
     * entry. On TIM it also removes the group listener. EventBus stays registered until onDestroy.
     */
    fun exitChatRoom() {
        IMManager.exitChatRoom(mRoomId ?: "")
        MMKVUtil.getInstance().encodePrimitive("last_join_room_id", "")
        registerChatRoomMsgObserve(false)
    }

    fun getChatRoomPkQueue(from: String) {
        DebugLog.e("", "_")
        DebugLog.e("", "开始请求 [PK队列] 数据 --> from = $from${UserAccountProvider.instance().userId}")
        // Both queue fetches pass an empty first argument and mRoomId, with null turned into an
        // empty string; only the listener that receives the result differs.
        IMManager.fetchQueue("", mRoomId ?: "",
            ChatRoomPkQueueListener(from)
        )
    }

    fun getChatRoomQueue(from: String) {
        DebugLog.e("", "_")
        DebugLog.e("", "$from${UserAccountProvider.instance().userId}")
        IMManager.fetchQueue("", mRoomId ?: "",
            ChatRoomQueueListener(from, this)
        )
    }

    fun getRedEnvelopeRainResult(activityType: String, activityId: String) {
        // The result is handled by RedEnvelopeRainResultSubscriber.
        AppApi.getRedEnvelopeResult(activityType, activityId)
            .subscribe(RedEnvelopeRainResultSubscriber())
    }

    fun autoShowRedEnvelopeRain() {
        // Consumes a pending rain saved as JSON under autoShowRedEnvelopeRain in MMKV. Nothing
        // happens without a live context.
        val controller = RoomDataCenter.getInstance().controller
        controller.mContext?.get()?.let { activity ->
            val value: String = MMKVUtil.getInstance().decodePrimitive(
                "autoShowRedEnvelopeRain",
                String::class.java
            ) as String? ?: ""
            // All four fields must be non-blank, the activity must be alive and fast mode must be
            // off, or the stored value is left for a later entry.
            if (value.isNotBlank()) {
                val bean = GsonManager.parseJson2Bean(value, AutoShowRedEnvelopeRain::class.java)
                if (!AppUtil.checkActivityDestroy(activity) && !bean.activityType.isBlank() && !bean.activityId.isBlank()
                    && !bean.showTime.isBlank() && !bean.imgBg.isBlank() && !UserAccountProvider.instance().isFastMode()) {
                    RoomDataCenter.getInstance().apply {
                        if (showAnim && noSudGameShowAnim) {
                            RoomDataQueueCenter.getInstance().putRedEnvelopeRain(ChatRedEnvelopeRainAttachment().apply {
                                activityType = bean.activityType
                                activityId = bean.activityId
                                showTime = bean.showTime
                                imgBg = bean.imgBg
                            })
                            // The stored value is cleared only after the rain is queued. If the
                            // animation switches are off, it stays saved for the next entry.
                            MMKVUtil.getInstance().encodePrimitive("autoShowRedEnvelopeRain", "")
                        }
                    }
                }
            }
        }
    }

    private fun splitStreamer(msg: RoomMsg) {
        // The interval comes from MMKV gift_request_interval, with a default of 1000 ms when the
        // value is missing or not a Long.
        val defInterval = 1000L
        val longData = MMKVUtil.getInstance()
            .decodePrimitive("gift_request_interval", Long::class.java)
        val interval: Long = (longData as? Long) ?: defInterval
        val attachment = msg.attachment
        if (attachment is GiftAttachment) {
            if (attachment.times > 1) {
                // For a combo, giftContinue is rewound to its value before the combo, then
                // advanced by count for each entry. For example, giftContinue 20, count 2, times 5
                // and interval 1000 give a base of 10 and entries at 12, 14, 16, 18 and 20, each
                // 200 ms apart.
                val orgGiftContinue = attachment.giftContinue - attachment.count * attachment.times
                val burstInterval = interval / attachment.times
                // Spread the gift combo over several streamer entries
                ThreadManager.getShortPool().execute {
                    for (i in 1..attachment.times) {
                        // Every entry is the same msg, and giftContinue changes on its attachment
                        // between entries. The sleep runs on a short-pool thread, not the caller's
                        // thread; interval / times is integer division, so 1000 over 3 gives 333
                        // ms.
                        attachment.giftContinue = orgGiftContinue + attachment.count * i
                        RoomDataQueueCenter.getInstance().putGiftStreamer(msg)
                        Thread.sleep(burstInterval)
                    }
                }
            } else {
                RoomDataQueueCenter.getInstance().putGiftStreamer(msg)
            }
        }
    }

    /**
     * 处理聊天室消息
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun handlerRoomMessage(attachment: CustomAttachment?, message: ChatRoomMessage?, fromUserId: String, customData: String, toId: String?) {
        when (attachment) {
            /**
             * 新礼物--多人送礼--遍历<br></br>
             * [NewGiftAttachment]
             */
            is NewGiftAttachment -> {
                // A multi-recipient gift is serialized once with packData and parsed into a fresh
                // GiftAttachment for each recipient, and the recipient fields are then
                // overwritten. Null recipient entries are skipped.
                val mGift = attachment as GiftAttachment
                /**多人送礼协议*/
                val jsonObject = mGift.packData()
                for (info in mGift.toUserInfos.filterNotNull()) {
                    val mGiftNew = GiftAttachment()
                    mGiftNew.parseData(jsonObject)
                    mGiftNew.toUserId = info.userId
                    mGiftNew.toNickName = info.nickName
                    mGiftNew.toUserHeadImg = info.headImg
                    mGiftNew.giftContinueId = info.giftContinueId
                    mGiftNew.sendGiftSmallBannerImageUrl = info.sendGiftSmallBannerImageUrl
                    /**前面只是只做数据显示，最后一个……针对动效做处理*/
                    if (info != mGift.toUserInfos.last() && !TextUtils.isEmpty(mGift.giftAnim)) {
                        // When the gift has an animation, every recipient but the last is marked
                        // hideAnimation, so the animation plays once while each recipient still
                        // gets a text line.
                        mGiftNew.hideAnimation = true//多人送时，前面只是只做数据显示*/
                    }
                    handleGiftMsg(mGiftNew, message, fromUserId, customData ?: "", toId)
                }
            }

            /**
             * 新魔法礼物--多人送礼--遍历<br></br>
             * [NewMagicGiftAttachment]
             */
            is NewMagicGiftAttachment -> {

                // The same per-recipient split for magic gifts. No hideAnimation marking is needed
                // because handleMagicGiftMsg queues no animation.
                val mGift = attachment as GiftAttachment
                /**多人送礼协议*/
                val jsonObject = mGift.packData()
                for (info in mGift.toUserInfos.filterNotNull()) {
                    val mGiftNew = MagicGiftAttachment()
                    mGiftNew.parseData(jsonObject)
                    mGiftNew.toUserId = info.userId
                    mGiftNew.toNickName = info.nickName
                    mGiftNew.toUserHeadImg = info.headImg
                    mGiftNew.giftContinueId = info.giftContinueId
                    mGiftNew.sendGiftSmallBannerImageUrl = info.sendGiftSmallBannerImageUrl
                    // customData is passed as the s argument, which is used only when message is
                    // null.
                    handleMagicGiftMsg(mGiftNew, message, customData)
                }

            }

            /**
             * 高级礼物<br></br>
             * [MagicGiftAttachment]
             */
            is MagicGiftAttachment -> {
                handleMagicGiftMsg(attachment, message, customData)
            }

            /**
             * 普通礼物<br></br>
             * [GiftAttachment]
             */
            is GiftAttachment -> {
                // This branch must stay after NewGiftAttachment. when picks the first is-check
                // that matches, and a NewGiftAttachment is handled as a GiftAttachment above.
                handleGiftMsg(attachment, message, fromUserId, customData ?: "", toId)
            }

            /**
             * 礼物组消息<br></br>
             * [GiftGroupAttachment]
             */
            is GiftGroupAttachment -> {
                // Group gifts may trigger a server request before any line is queued; see
                // handleGiftGroupMsg.
                handleGiftGroupMsg(attachment, message, fromUserId, customData)
            }

            /**
             * 表情消息<br></br>
             */
            is EmojiAttachment -> {
                // On NIM, the emoji line takes its official, svip and family fields from the
                // message's remote extension. On TIM, it is built from the attachment, sender and
                // customData.
                try {
                    //表情加入消息队列
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        if (message != null) RoomMsg(message).apply {
                            //设置官方标识
                            officialImg = StringUtil.getStringFromObject(message.remoteExtension["officialImg"])
                            //Vip等级
                            sVipLevel = StringUtil.getIntFromObject(message.remoteExtension["svipLevel"])
                            familyImgUrl = StringUtil.getStringFromObject(message.remoteExtension["familyImgUrl"])
                            familyName = StringUtil.getStringFromObject(message.remoteExtension["familyName"])
                            familyLevel = StringUtil.getStringFromObject(message.remoteExtension["familyLevel"])
                        } else RoomMsg(attachment, fromUserId, "", customData)
                    )
                    //如果位置表情链接不为空，显示动态麦位表情
                    if (attachment.seatGifUrl.isNullOrBlank().not()) {
                        // A non-blank seatGifUrl also queues a seat emoji, built the same way but
                        // without customData. Any exception in this branch is printed and
                        // swallowed.
                        RoomDataQueueCenter.getInstance().putSeatEmoji(
                            if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "")
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            /**
             * 聊天室排行消息<br></br>
             * [ChatRoomRankAttachment]
             */
            is ChatRoomRankAttachment -> {
                // Rank messages go to the public screen as they arrive.
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                )
            }

            /**
             * 更新房间名称<br></br>
             * [ChatRoomNameUpdateAttachment]
             */
            is ChatRoomNameUpdateAttachment -> {
                // The new name is applied in memory, written into the cached room info JSON, and
                // pushed to every top-info listener.
                RoomDataCenter.getInstance().roomInfo?.let {
                    it.roomName = attachment.roomName
                }

                //更新缓存
                setRoomInfoCache(getRoomInfoCache()?.apply {
                    // Only the name inside chatRoomInfo changes in the cached copy; nothing else
                    // in it is touched.
                    chatRoomInfo?.roomName = attachment.roomName
                }.toJson())

                RoomDataObserver.getInstance().roomTopInfoListener.forEach {
                    it.updateRoomName(RoomDataCenter.getInstance().roomInfo?.roomName)
                }

                // When the logged-in user created the room, EventMyRoomRefresh carries the current
                // cover, name and announcement. The cover and announcement branches post the same
                // event.
                if (RoomDataCenter.getInstance().isRoomCreator) {
                    val bean = MyRoomEntity()
                    bean.roomCorver = RoomDataCenter.getInstance().roomInfo?.roomCover
                    bean.roomName = RoomDataCenter.getInstance().roomInfo?.roomName
                    bean.roomAnnouncement = RoomDataCenter.getInstance().roomInfo?.roomAnnouncement
                    EventBus.getDefault().post(EventMyRoomRefresh(bean))
                }
            }

            /**
             * 背景变化通知<br></br>
             * [ChatRoomBackgroundAttachment]
             */
            is ChatRoomBackgroundAttachment -> {
                DebugLog.e("PGUZCYKGUQZY", "_")
                DebugLog.e("PGUZCYKGUQZY", "_")
                DebugLog.e("PGUZCYKGUQZY", "收到IM自定义消息(78) ： 聊天室背景更换 -->")
                if (DebugLog.logIsOpen) {
                    DebugLog.e("PGUZCYKGUQZY", "背景图片地址 = ${attachment.imgUrl}")
                    DebugLog.e("PGUZCYKGUQZY", "背景动图地址 = ${attachment.gifImgUrl}")
                }
                //更新房间数据
                RoomDataCenter.getInstance().roomInfo?.let {
                    // Null image URLs become empty strings in both roomInfo and the RoomDataCenter
                    // fields.
                    it.chatRoomBgImg = attachment.imgUrl ?: ""
                }

                //更新房间临时数据
                RoomDataCenter.getInstance().apply {
                    roomBackgroundUrl = attachment.imgUrl ?: ""
                    roomBackgroundAnimUrl = attachment.gifImgUrl ?: ""
                }
                RoomDataObserver.getInstance().roomBackgroundListener.forEach {
                    // While Sud game data exists and the game view is showing, listeners are
                    // skipped. A missing theme listener counts as showing, because != false is
                    // true for null. return@forEach skips only the current listener.
                    if (RoomDataCenter.getInstance().sudGameData != null
                        && RoomDataObserver.getInstance().roomThemeContentListener?.gameIsShow() != false
                    ) {
                        //游戏进行中，只有游戏界面隐藏时才通知背景变化
                        return@forEach
                    }
                    // Listeners get onRoomBackgroundChange(0) once the new URLs are stored.
                    it.onRoomBackgroundChange(0)
                }

                // The new background is also posted for screens outside the room, keyed by room
                // and theme id.
                EventBus.getDefault().post(EventRefreshOutRoomInfo().apply {
                    roomId = RoomDataCenter.getInstance().roomId ?: ""
                    topicId = RoomDataCenter.getInstance().roomThemeId ?: ""
                    chatRoomBgImg = attachment.imgUrl ?: ""
                    chatRoomGifBgImg = attachment.gifImgUrl ?: ""
                })
            }

            /**
             * 邀请上麦<br></br>
             * [ChatRoomInviteMicAttachment]
             */
            is ChatRoomInviteMicAttachment -> {
                // The invite dialog is left to the room controller.
                RoomDataCenter.getInstance().getController().showInviteMic(attachment)
            }

            /**
             * 聊天室红包雨--飘屏<br></br>
             * [ChatRedEnvelopeRainStreamerAttachment]
             */
            is ChatRedEnvelopeRainStreamerAttachment -> {
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        // Each streamer branch checks fast mode and both animation switches before
                        // queueing. The cast works because this attachment is used as a
                        // RoomStreamerAttachment.
                        RoomDataQueueCenter.getInstance()
                            .putRoomStreamer("收到[272 - 红包雨】飘屏消息", attachment as RoomStreamerAttachment)
                    }
                }
            }
            /**
             * SVIP升级--飘屏<br></br>
             * [ChatSVipLevelChangeStreamerAttachment]
             */
            is ChatSVipLevelChangeStreamerAttachment -> {
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        RoomDataQueueCenter.getInstance().putRoomStreamer(
                            "收到【286 - SVIP升级】飘屏消息",
                            attachment as RoomStreamerAttachment
                        )
                    }
                }
            }
            /**
             * 礼物动画消息<br></br>
             * [ChatGurBanAnimationAttachment]
             */
            is ChatGurBanAnimationAttachment -> {
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        // processGurBanGift checks these switches again and adds the isHkysLoading
                        // check.
                        processGurBanGift(message, attachment, fromUserId)
                    }
                }
            }
            /**
             * 常规飘屏消息
             * [RoomStreamerAttachment]
             */
            is RoomStreamerAttachment -> {
                // This branch must stay after the two streamer subtypes above. They are cast to
                // RoomStreamerAttachment, so putting this one first would catch them with their
                // own labels unused.
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        RoomDataQueueCenter.getInstance()
                            .putRoomStreamer("收到【41 - 常规】飘屏消息", attachment)
                    }
                }
            }
            is GameWheelStageAttachment -> {
                //游戏轮盘阶段消息加入队列
                RoomDataQueueCenter.getInstance().putGameWheelStage(attachment)
            }

            is GameWheelCancelAttachment -> {
                //游戏轮盘取消
                if (RoomDataCenter.getInstance().isRoomCreator) {
                    // Only the room creator sees the stop toast, but every client's wheel listener
                    // gets showStop.
                    toast(R.string.room_wheel_stop_success)
                }
                RoomDataObserver.getInstance().roomGameWheelListener?.showStop(attachment)
            }

            is GameWheelMorePlayerWantJoinAttachment -> {
                // Only the room creator gets the join request line and
                // EventRoomWheelMorePlayerWantJoin.
                if (RoomDataCenter.getInstance().isRoomCreator) {
                    //收到有用户申请跟房主一起转轮盘
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                    )
                    EventBus.getDefault().post(EventRoomWheelMorePlayerWantJoin())
                }
            }

            is GameWheelWinnerAttachment -> {
                //收到游戏轮盘中奖
                val isPlaying = RoomDataObserver.getInstance().roomGameWheelListener?.rootVisibility()
                // rootVisibility() returns null when no wheel listener is registered, and then
                // nothing is queued. Only an explicit false, meaning the wheel is hidden, queues
                // the win line.
                if (isPlaying == false) {
                    //轮盘没有在显示，才显示中奖
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                    )
                }
            }

            /**
             * 禁麦、开麦
             * [ChatRoomMicMuteAttachment]
             */
            is ChatRoomMicMuteAttachment -> {
                DebugLog.e("UZTOQBIYQJDLN", "_")
                DebugLog.e("UZTOQBIYQJDLN", "_")
                if (DebugLog.logIsOpen) {
                    DebugLog.e("UZTOQBIYQJDLN", "收到IM自定义消息（112） --> 【房主、管理员】对房间内某个用户进行禁麦、开麦")
                    DebugLog.e(
                        "UZTOQBIYQJDLN",
                        "被操作用户UID = ${attachment.userId}，是否是登录用户 = ${attachment.userId == UserAccountProvider.instance().getUserId()}"
                    )
                    DebugLog.e("UZTOQBIYQJDLN", "操作类型 = ${if (attachment.optValue == "1") "禁麦" else "开麦"}")
                }

                // The cached member, if any, is updated first, so the other-user branch below can
                // read the new state from it.
                val member =
                    RoomMemberCache.getInstance().getMember(RoomDataCenter.getInstance().roomId, attachment.userId)

                // 更新缓存
                member?.apply {
                    isMicMuted = attachment.optValue == "1"
                }
                // 更新自己界面状态
                if (attachment.userId == UserAccountProvider.instance().getUserId()) {
                    // optValue "1" is a ban. For the logged-in user, remoteMute is set and local
                    // audio is muted through the room controller.
                    if (attachment.optValue == "1") {//禁麦
                        RoomDataCenter.getInstance().remoteMute = true
                        RoomDataCenter.getInstance().getController()
                            .muteLocalAudio("收到IM自定义消息(112), 登录用户被房管 禁麦", mute = true, true, false)

                        (RoomDataCenter.getInstance().getController().mContext?.get()?.getString(R.string.mic_banned)).toastLongNow()
                    } else {//开麦
                        RoomDataCenter.getInstance().remoteMute = false
                        // On unban, local audio stays muted when isLoginUserOnSeatMute or muteSelf
                        // is set. It is unmuted only when neither applies, and each case passes
                        // different trailing flags to muteLocalAudio.
                        if (RoomDataCenter.getInstance().isLoginUserOnSeatMute) {//真人禁麦 --》 开麦
                            RoomDataCenter.getInstance().getController()
                                .muteLocalAudio("收到IM自定义消息(112), 登录用户被房管 开麦", mute = true, false, false)
                        } else {
                            if (RoomDataCenter.getInstance().muteSelf)//用户自己禁麦 --》 开麦
                                RoomDataCenter.getInstance().getController()
                                    .muteLocalAudio("收到IM自定义消息(112), 登录用户被房管 开麦", mute = true, true, true)
                            else
                                RoomDataCenter.getInstance().getController()
                                    .muteLocalAudio("收到IM自定义消息(112), 登录用户被房管 开麦", mute = false, false, false)
                        }

                        (RoomDataCenter.getInstance().getController().mContext?.get()?.getString(R.string.mic_allow)).toastLongNow()

                    }
                } else {
                    //其他用户麦位静音状态

                    RoomDataObserver.getInstance().seatDataListener.forEach {
                        // For other users, seat listeners get the cached mute state, or optValue
                        // compared with "1" when the user is not cached.
                        it.onMyMicMuteChanged(
                            attachment.userId,
                            member?.isMicMuted ?: (attachment.optValue == "1")
                        )
                    }
                }
            }

            /**
             * 红包--红包发送
             * [RedEnvelopesAddAttachment]
             */
            is RedEnvelopesAddAttachment -> {
                // Ignored entirely unless redEnvelopesIsOpen is "1"; the return leaves
                // handlerRoomMessage.
                if (RoomDataCenter.getInstance().redEnvelopesIsOpen != "1") {
                    return
                }
                if (attachment.entity != null) {
                    val pwd = attachment.entity?.pwd
                    // The password arrives Base64-encoded and is decoded in place before the
                    // envelope is stored.
                    attachment.entity?.pwd = StringUtil.getContentFromBase64(pwd)
                    RoomDataCenter.getInstance().redEnvelopesList.add(attachment.entity!!)
                    // The list is sorted after each add, then listeners hear about the new
                    // envelope and a public-screen line is queued.
                    RoomDataCenter.getInstance().sortRedEnvelopes()
                    RoomDataObserver.getInstance().roomRedEnvelopesListenerArray.forEach {
                        it.onRedEnvelopesAdd(attachment.entity!!.redEnvelopesId, attachment.entity!!)
                    }
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        (if (message != null) RoomMsg(message) else RoomMsg(
                            attachment,
                            fromUserId,
                            "",
                            customData
                        ))
                    )
                }
            }

            is RedEnvelopesRemoveAttachment -> {
                try {
                    if (attachment.id.isNullOrBlank().not()) {
                        // Not gated by redEnvelopesIsOpen, so removals apply even when the feature
                        // is off.
                        val redId = attachment.id ?: return
                        // The work is done on a copy. Only the first envelope with a matching id
                        // is removed from it, then the shared list is cleared and refilled.
                        // Listeners hear the id even when nothing matched.
                        val redEnvelopesList = ArrayList(RoomDataCenter.getInstance().redEnvelopesList)
                        //只移除第一个匹配的红包
                        val iterator = redEnvelopesList.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().redEnvelopesId == redId) {
                                iterator.remove()
                                break
                            }
                        }
                        RoomDataCenter.getInstance().redEnvelopesList.clear()
                        RoomDataCenter.getInstance().redEnvelopesList.addAll(redEnvelopesList)
                        RoomDataObserver.getInstance().roomRedEnvelopesListenerArray.forEach {
                            it.onRedEnvelopesRemove(redId)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            /**
             * 红包--红包领取
             * [RedEnvelopesReceiveAttachment]
             */
            is RedEnvelopesReceiveAttachment -> {
                // Receipts are gated like additions and only add a public-screen line; the stored
                // list is not changed.
                if (RoomDataCenter.getInstance().redEnvelopesIsOpen != "1") {
                    return
                }
                if (attachment.entity != null) {
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        (if (message != null) RoomMsg(message) else RoomMsg(
                            attachment,
                            fromUserId,
                            "",
                            customData
                        ))
                    )
                }
            }

            /**
             * 聊天室公告更新
             * [ChatRoomAnnouncementUpdateAttachment]
             */
            is ChatRoomAnnouncementUpdateAttachment -> {
                RoomDataCenter.getInstance().roomInfo?.let {
                    // The announcement arrives Base64-encoded and is decoded before it is stored.
                    it.roomAnnouncement = StringUtil.getContentFromBase64(attachment.roomAnnouncement)
                }
                // The run block executes only when roomInfo exists and the decoded text is
                // non-null. Inside it, this is the announcement text, which becomes the body of
                // the flagged message.
                RoomDataCenter.getInstance().roomInfo?.roomAnnouncement?.run {
                    if (RoomDataCenter.getInstance().isRoomCreator) {
                        val bean = MyRoomEntity()
                        bean.roomCorver = RoomDataCenter.getInstance().roomInfo?.roomCover
                        bean.roomName = RoomDataCenter.getInstance().roomInfo?.roomName
                        bean.roomAnnouncement = RoomDataCenter.getInstance().roomInfo?.roomAnnouncement
                        EventBus.getDefault().post(EventMyRoomRefresh(bean))
                    }
                    // The line has no ChatRoomMessage and carries the announcement text as its
                    // content.
                    val msg = RoomMsg(null, this)
                    msg.isRoomAnnouncement = true
                    RoomDataQueueCenter.getInstance().putRoomMessage(msg)
                }
            }

            is ChatRoomCoverUpdateAttachment -> {
                //更新房间封面
                RoomDataCenter.getInstance().roomInfo?.roomCover = attachment.roomCover

                //更新缓存
                setRoomInfoCache(getRoomInfoCache()?.apply {
                    chatRoomInfo?.roomCover = attachment.roomCover
                }.toJson())

                //如果有后台房间，更新图标
                if (CommonInfoProvider.hasRoomInBackTask) {
                    // When the room is minimized to the back task, the floating view switches to
                    // the new cover.
                    FloatingView.getInstance().setData(attachment.roomCover)
                }

                RoomDataObserver.getInstance().roomTopInfoListener.forEach {
                    it.updateRoomCover()
                }
                if (RoomDataCenter.getInstance().isRoomCreator) {
                    val bean = MyRoomEntity()
                    bean.roomCorver = RoomDataCenter.getInstance().roomInfo?.roomCover
                    bean.roomName = RoomDataCenter.getInstance().roomInfo?.roomName
                    bean.roomAnnouncement = RoomDataCenter.getInstance().roomInfo?.roomAnnouncement
                    EventBus.getDefault().post(EventMyRoomRefresh(bean))
                }
            }

            /**
             * 房间设置--房间等级更新
             * [RoomLevelUpdateAttachment]
             */
            is RoomLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    roomLevel = attachment.roomLevel
                }
                // Each level branch stores the new value in RoomDataCenter and, when the room sits
                // in the back task, on the cached room info. Only some branches post an event or
                // notify listeners.
                EventBus.getDefault().post(EventRoomLevelUpdate())
                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.roomLevel = attachment.roomLevel
                }
            }

            /**
             * 房间勋章等级更新
             * [RoomBadgeLevelUpdateAttachment]
             */
            is RoomBadgeLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().badgeLevel = attachment.badgeLevel

                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.badgeLevel = attachment.badgeLevel
                }
            }

            /**
             * 房间消息气泡等级更新
             * [RoomMessageBgLevelUpdateAttachment]
             */
            is RoomMessageBgLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    messageBgLevel = attachment.messageBgLevel
                }
                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.messageBgLevel = attachment.messageBgLevel
                }
            }

            /**
             * 更新进场消息等级
             * [RoomIntoLevelUpdateAttachment]
             */
            is RoomIntoLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    intoRoomMsgLevel = attachment.intoRoomMsgLevel
                }
                // intoRoomMsgLevel is compared with 0 by both onRoomMemberIn variants to decide
                // whether entry lines are shown to everyone.
                EventBus.getDefault().post(EventRoomIntoLevelUpdate())
                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.intoRoomMsgLevel = attachment.intoRoomMsgLevel
                }
            }

            /**
             * 房间主题等级更新
             * [RoomThemeLevelUpdateAttachment]
             */
            is RoomThemeLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    themeLevel = attachment.themeLevel
                }
                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.themeLevel = attachment.themeLevel
                }
                //通知房间主题更新
                RoomDataObserver.getInstance().roomThemeUpdateListenerArray.forEach {
                    // Theme listeners are told after the level is stored, so they read the new
                    // value.
                    it.onThemeUpdate()
                }
            }

            /**
             * 房间弹幕等级更新
             * [RoomBarrageLevelUpdateAttachment]
             */
            is RoomBarrageLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    barrageLevel = attachment.barrageLevel
                }

                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.barrageLevel = attachment.barrageLevel
                }
            }

            /**
             * 停车场信息更新
             * [RoomParkingLotUpdateAttachment]
             */
            is RoomParkingLotUpdateAttachment -> {
                // A null entity skips the parking-lot listener, but the back-task cache still
                // takes the null value.
                attachment.entity?.let {
                    RoomDataObserver.getInstance().roomActivityViewListener?.addParkingLot(it)
                }

                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.carParkBanner = attachment.entity
                }
            }

            /**
             * 房间座位数量变化
             * [RoomSeatNumUpdateAttachment]
             */
            is RoomSeatNumUpdateAttachment -> {
                // A null seatNum changes nothing, not even the cache.
                if (attachment.seatNum != null) {
                    var value = attachment.seatNum!!.toInt()
                    RoomDataCenter.getInstance().seatNum = value
                    log("RoomSeatNumUpdateAttachment $message")

                    // Only the chatRoomInfo seat count in the cached room info is updated.
                    if (CommonInfoProvider.hasRoomInBackTask) {
                        //更新后台房间缓存
                        getRoomInfoCache()?.chatRoomInfo?.seatNum = value
                    }
                }
            }

            is RoomUserMuteMessageAttachment,
            is RoomUserKickAttachment,
            is RoomUserBanAttachment -> {
                //禁言、踢出、封禁消息加入公屏
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    (if (message != null) RoomMsg(message) else RoomMsg(
                        attachment,
                        fromUserId,
                        "",
                        customData
                    ))
                )
            }
            /**
             * 聊天室房间类型变化
             * [RoomTypeChangedAttachment]
             */
            is RoomTypeChangedAttachment -> {
                // The new type id is always stored, and type-change listeners are always told
                // after the changes in this block.
                RoomDataCenter.getInstance().run {
                    roomInfo?.roomTypeId = attachment.roomTypeId

                    // Switching to RADIO clears the magic gift queue and the seat layout caches,
                    // takes the logged-in user off the seat and turns their mic state off.
                    if (attachment.roomTypeId == RoomType.RADIO.value) {
                        //清空魔法礼物队列
                        RoomDataQueueCenter.getInstance().clearMagicGiftQueue()
                        seatLocation?.clear()
                        seatWidthAndHeight?.clear()
                        setMeOnSeat(false)
                        getController().changeMineMicState("收到IM自定义消息(240)房间类型更换", false)
                    }
                    // Only NORMAL and RADIO changes add a public-screen line.
                    if (attachment.roomTypeId == RoomType.NORMAL.value
                        || attachment.roomTypeId == RoomType.RADIO.value) {
                        RoomDataQueueCenter.getInstance().putRoomMessage(
                            (if (message != null) RoomMsg(message) else RoomMsg(
                                attachment,
                                fromUserId,
                                "",
                                customData
                            ))
                        )
                    }
                    // A non-null seatNum updates both the RoomDataCenter count and roomInfo.
                    if (attachment.seatNum != null) {
                        seatNum = attachment.seatNum!!
                        roomInfo?.seatNum = attachment.seatNum!!
                    }
                }
                RoomDataObserver.getInstance().roomTypeChangedListenerArray.forEach {
                    it.onRoomTypeChanged()
                }
            }

            /**
             * 聊天室主题皮肤更换
             * [RoomThemeChangedAttachment]
             */
            is RoomThemeChangedAttachment -> {
                // A theme change only adds a public-screen line.
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    (if (message != null) RoomMsg(message) else RoomMsg(
                        attachment,
                        fromUserId,
                        "",
                        customData
                    ))
                )
            }
            /**
             * 图文混合消息
             * [RoomImageMixedAttachment]
             */
            is RoomImageMixedAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                )
            }

            /**
             * Ludo游戏结束
             * [RoomLudoFinishAttachment]
             */
            is RoomLudoFinishAttachment -> {
                // The finished game's rank goes straight to the room controller.
                RoomDataCenter.getInstance().getController().showLudoFinish(attachment.rank)
            }

            /**
             * 爆金币满标
             */
            is BurstGoldReachesTheStandardAttachment -> {
                if (!RoomDataCenter.getInstance().isHkysLoading) {
                    if (!UserAccountProvider.instance().isFastMode()) {
                        if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                            // A null nickname becomes an empty string and a null gain becomes 0.
                            RoomDataCenter.getInstance()
                                .getController()
                                .showBurstGoldReachesTheStandardView(attachment.nickName ?: "", attachment.goldsGain ?: 0L)
                        }
                    }
                }
            }

            is BurstGiftAnimAttachment -> {
                if (!RoomDataCenter.getInstance().isHkysLoading) {
                    // Burst gift animations skip the fast-mode and showAnim checks used by the
                    // other animation branches; only loading and the Sud game switch block them.
                    if (RoomDataCenter.getInstance().noSudGameShowAnim) {
                        RoomDataCenter.getInstance().getController().showBurstGiftAnimView(attachment, false)
                    }

                }
            }

            is MatchGameAttachment -> {
                //非当前房间的匹配消息才加入匹配列表
                if (attachment.roomId != RoomDataCenter.getInstance().roomId) {
                    // Matches from the current room are ignored; others are converted and added to
                    // GameMatchManager.
                    GameMatchManager.putAll(listOf(attachment.toGameInfo()))
                }
            }

            /**
             * 礼物雨动画
             */
            is RoomGiftRainAnimAttachment -> {
                if (!RoomDataCenter.getInstance().isHkysLoading) {
                    if (!UserAccountProvider.instance().isFastMode()) {
                        if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                            // Gift rain uses the full gate: not loading, not fast mode, and both
                            // animation switches on.
                            RoomDataCenter.getInstance().getController().showGiftRainAnim(attachment)
                        }
                    }
                }
            }

            is ChatRoomMessageDominoInviteAttachment -> {
                // The four game invite branches differ only in the type string given to
                // getRoomMsg. The built line carries no ChatRoomMessage, so it is not tied to a
                // sender.
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    getRoomMsg(
                        "domino",
                        attachment.tableId ?: "",
                        attachment.headImageList ?: arrayListOf(),
                        attachment.gameTableType,
                        attachment.seatsNum,
                        attachment.rewardGoldsJson ?: ""
                    )
                )
            }

            is ChatRoomMessageNewLudoInviteAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    getRoomMsg(
                        "ludo", attachment.tableId ?: "",
                        attachment.headImageList ?: arrayListOf(),
                        attachment.gameTableType,
                        attachment.seatsNum,
                        attachment.rewardGoldsJson ?: ""
                    )
                )
            }

            is ChatRoomMessageBilliardsInviteAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    getRoomMsg(
                        "billiards",
                        attachment.tableId ?: "",
                        attachment.headImageList ?: arrayListOf(),
                        attachment.gameTableType,
                        attachment.seatsNum,
                        attachment.rewardGoldsJson ?: ""
                    )
                )
            }

            is ChatRoomMessageUmoInviteAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    getRoomMsg(
                        "umo",
                        attachment.tableId ?: "",
                        attachment.headImageList ?: arrayListOf(),
                        attachment.gameTableType,
                        attachment.seatsNum,
                        attachment.rewardGoldsJson ?: ""
                    )
                )
            }

            /**
             * 正在游戏中--恢复游戏--消息
             */
            is ChatRoomPlayingGameEntranceAttachment -> {
                // Shows the resume-game entry and needs no other data.
                RoomDataObserver.getInstance().roomActivityViewListener?.showPlayingGameListSvg(true)
            }
            /**
             * 红包雨
             */
            is ChatRedEnvelopeRainAttachment -> {
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        // The rain is queued with the same gate used by autoShowRedEnvelopeRain.
                        RoomDataQueueCenter.getInstance().putRedEnvelopeRain(attachment)
                    }
                }
            }
            /**
             * PK开始倒计时
             */
            is R2RPkStartCountDownAttachment -> {
                DebugLog.e("QXGCUGGXDFJGXTH", "_")
                DebugLog.e(
                    "QXGCUGGXDFJGXTH",
                    "收到277消息(开始PK倒计时) --> userName = ${attachment.userName} , userHead = ${attachment.userHead} , 向外抛出 EventPkMatchSucceed"
                )
                // Null name and head become empty strings in the posted event.
                EventBus.getDefault().post(EventPkMatchSucceed(attachment.userName ?: "", attachment.userHead ?: ""))
            }
            /**
             * PK开始
             */
            is RoomPkR2RWillStart -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                )
            }
            /**
             * 房间SVIP等级变化
             */
            is RoomSVipChanged -> {
                RoomDataCenter.getInstance().roomInfo?.let {
                    // A null level becomes 0 before the top-info listeners restyle.
                    it.svipLevel = attachment.newSvipLevel ?: 0
                }
                RoomDataObserver.getInstance().roomTopInfoListener.forEach {
                    it.updateRoomSVipStyle()
                }
            }
            /**
             * 聊天室火箭
             */
            is RoomRocketAttachment -> {
                // The rocket display is left to the room controller.
                RoomDataCenter.getInstance().getController().showRocket("收到 288 自定义消息", attachment)
            }
            /**
             * 聊天室火箭抽奖结果
             */
            is RoomRocketResultAttachment -> {
                // Handled only while the controller still holds a live context.
                if (RoomDataCenter.getInstance().getController().mContext?.get() != null) {
                    /**登录用户是否中奖*/
                    val listener = if (!attachment.winningUserInfoList.isNullOrEmpty() && attachment.winningUserInfoList?.any {
                            UserAccountProvider.instance().getUserId() == it.userId
                        } == true) {
                        true
                    } else {
                        false
                    }
                    //登录用户中奖则显示其中奖信息，否则显示未中奖
                    if (listener) {
                        // When the logged-in user is among the winners, each matching entry goes
                        // to every top-animation listener.
                        attachment.winningUserInfoList?.forEach {
                            if (UserAccountProvider.instance().getUserId() == it.userId) {
                                RoomDataObserver.getInstance().topAnimListener.forEach { listener ->
                                    listener.showRocketResult(it)
                                }
                            }
                        }
                    } else {
                        // Otherwise listeners get null.
                        RoomDataObserver.getInstance().topAnimListener.forEach { listener ->
                            listener.showRocketResult(null)
                        }
                    }
                }
            }
            /**
             * 游戏房间ID-尝试加入房间
             */
            is RoomSudGameRoomIdAttachment -> {
                //userRole 为 "0" 时不加入游戏房间
                if ("0" == RoomDataCenter.getInstance().sudGameData?.userRole) {
                    // A Sud user role of "0" ends the branch without joining.
                    return
                }
                // A blank table room id skips the join.
                if (attachment.gameHallTableNetEaseRoomId.isNullOrBlank().not()) {
                    RoomDataCenter.getInstance().getController().joinSudGameRoom(
                            "收到IM自定义消息 ： 290",
                            attachment.gameHallTableNetEaseRoomId ?: ""
                    )
                }
            }
            /**
             * 游戏结束-显示金币返还弹窗并释放游戏
             */
            is RoomSudGameClosedAttachment -> {
                // The dialog and release happen only when Sud game data exists.
                if (RoomDataCenter.getInstance().sudGameData != null) {
                    RoomDataCenter.getInstance().getController().showGoldIsBackDialog()
                    RoomDataCenter.getInstance().getController().releaseSudGame("RoomSudGameClosedAttachment")
                }
                // noSudGameShowAnim is reset to true in every case, which re-enables the
                // animations it gates throughout this class.
                RoomDataCenter.getInstance().noSudGameShowAnim = true
            }
            /**
             * 房间关闭
             */
            is RoomClosedAttachment -> {
                // Room closure exits through the room controller.
                RoomDataCenter.getInstance().getController().exitRoom()
            }
            /**
             * 房间管理员变更
             */
            is RoomAdminChangeAttachment -> {
                // operationStatus true promotes the user; false or null demotes them.
                handlerRoomAdmin(attachment.userId ?: "", attachment.operationStatus ?: false)
            }
            /**
             * 发言权限变更
             */
            is RoomSendPermissionsChangeAttachment -> {
                // operationStatus true mutes the user; false or null unmutes them.
                handlerRoomSendPermissions(attachment.userId ?: "", attachment.operationStatus ?: false)
            }
            /**
             * 用户扩展信息变更
             */
            is UserExtAttachment -> {
                // TIM entry messages use the room id from RoomDataCenter.
                onRoomMemberIn(RoomDataCenter.getInstance().roomId, attachment)
            }
            /**
             * 房间麦位申请新功能
             */
            is RoomNewUpSeatRequestAttachment -> {
                if (RoomDataCenter.getInstance().isRoomAdmin) {
                    // Only admins count applications. A blank sender is replaced with "1" so the
                    // count still goes up, since addApplyMicList only checks for emptiness.
                    addApplyMicList(if (fromUserId.isNotBlank()) fromUserId else "1");
                }
            }
            /**
             * 腾讯通麦位队列更新
             */
            is ChatRoomQueueDataUpdateAttachment -> {
                // The queue list is passed straight to the listener, which must already be set.
                mChatRoomHandleListener.onRoomQueueSuccess("腾讯302消息", attachment.getQueueDataList(), false)
            }
            /**
             * 用户离开聊天室
             */
            is ChatRoomMemberLeaveAttachment -> {
                // Each listed user is removed from both member caches.
                attachment.userIds.forEach {
                    onRoomMemberExit("IM自定义消息(308) ：用户离开聊天室", it)
                }
            }
            /**
             * 清空消息列表
             */
            is ChatRoomClearMsgListAttachment -> {
                DebugLog.e("MBNKYGWBZZFG", "_")
                DebugLog.e("MBNKYGWBZZFG", "收到IM自定义消息(310) ： 清空聊天室消息列表")
                // The message list is cleared only while the user is in a chat room.
                if (CommonInfoProvider.isInChatRoom) {
                    RoomDataQueueCenter.getInstance().clearMessageList()
                }
            }
            /**
             * 视频房间增删视频
             */
            is VCRVideoModeAddDelVideoAttachment -> {
                // These four video and sound-animation types are handled entirely by their
                // managers.
                VCRVideoModeManage.receiveAddDelVideoMessage(attachment)
            }
            is VCRVideoModeVideoPlayStatusChangedAttachment -> {
                VCRVideoModeManage.receiveVideoPlayStatusChangedMessage(attachment)
            }
            is VCRVideoModeOnOffAttachment -> {
                VCRVideoModeManage.receiveOnOffVideoModeMessage(attachment)
            }
            is VCRTurnOffSoundAnimConfigChangedAttachment -> {
                VCRTurnOffSoundAnimManage.receiveVCRTurnOffSoundAnimConfigChangedMessage(attachment)
            }
            is LocalMicMuteAttachment -> {
            }
            else -> {
                // On TIM, an unrecognized attachment only produces a debug toast.
                if (IMManager.isTIM()) {
                    toastDebug("TIM Unrecognized")
                }
                // On NIM, a text message without an attachment or any image message goes to the
                // public screen as it is.
                if (IMManager.isNIM()) {
                    //普通文本消息或图片消息直接加入公屏
                    if ((attachment == null && (MsgTypeEnum.text == message?.msgType))
                        || MsgTypeEnum.image == message?.msgType) {
                        RoomDataQueueCenter.getInstance().putRoomMessage(RoomMsg(message))
                    } else {
                        //未能识别的消息，以错误消息显示
                        val data = ChatRoomMessageBuilder.createChatRoomCustomMessage(
                            message?.fromAccount,
                            ErrorAttachment()
                        )
                        // Anything else is shown as a custom message carrying ErrorAttachment from
                        // the same sender.
                        RoomDataQueueCenter.getInstance().putRoomMessage(RoomMsg(data))
                    }
                }
            }
        }
    }

    /**
     * 被踢出房间的处理，白名单用户重新进入房间
     */
    fun kickedOutRoom() {
        // For isWhite "1", the TIM listener is removed, the Agora channel is left and the room is
        // rejoined through enterRoom(true, false), which also calls enterChatRoomEx.
        if (CommonInfoProvider.isWhite == "1") {
            registerChatRoomMsgObserve(false)
            RoomAgoraController.getInstance().leaveChannel()
            enterRoom(true, false)
        } else {
            // For everyone else, the mic state is turned off first.
            RoomDataCenter.getInstance().controller.changeMineMicState("用户被踢出房间", false)
            // The exit and KickedOutRoomResumeCallback on StackPerformer happen only when the
            // listener was set.
            if (this::mChatRoomHandleListener.isInitialized) {
                mChatRoomHandleListener.exitRoom()
                StackPerformer.addPerform(KickedOutRoomResumeCallback())
            }
        }
    }

    fun onDestroy() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "ChatRoomController : onDestroy (用户退房) --> roomId = $mRoomId")
        // Disposing the request here keeps a late online-member response from reaching a destroyed
        // room.
        netRequestHandleForGetChatRoomListOnlineUser?.dispose()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Leaving the IM room and removing the TIM listener belong to exitChatRoom; this method
        // only drops the request, the EventBus registration and any deferred join.
        isWaitingJoinChatRoom = false
        tempAddress = null
        tempRetry = false
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventNIMLoginSuccess) {
        // The deferred join is replayed only on TIM, only while the user is in a chat room, and
        // only when a join is waiting.
        if (IMManager.isTIM() && CommonInfoProvider.isInChatRoom && isWaitingJoinChatRoom) {
            enterChatRoomEx(tempAddress ?: ArrayList(), tempRetry)
        }
    }

    fun registerChatRoomMsgObserve(register: Boolean) {
        // The group listener exists only for TIM; on NIM, both register and unregister do nothing.
        if (IMManager.isTIM()) {
            if (register) {
                V2TIMManager.getInstance().addGroupListener(groupListener)
            } else {
                V2TIMManager.getInstance().removeGroupListener(groupListener)
            }
        }

    }

    /**
     * Must run before any join completes; see mChatRoomHandleListener.
     */
    fun setChatRoomHandleListener(listener: ChatRoomHandleListener) {
        mChatRoomHandleListener = listener
    }

    /**
     * mRoomId drives the NIM member fetches, the joins, the queue fetches and exit, while
     * getOnlineUserList and most handlers read RoomDataCenter.roomId. Both should name the same
     * room.
     */
    fun setRoomId(mRoomId: String?) {
        this.mRoomId = mRoomId
    }

    /**
     * The second argument receives the gift's toUserId at the call above.
     */
    internal fun playNormalGiftAnim(bitmap: Bitmap?, mountId: String?) {
        DebugLog.e("TNRKNHZRKKHH", "_")
        DebugLog.e("TNRKNHZRKKHH", "playNormalGiftAnim (Bitmap, String) --> ")
        // Nothing plays while noSudGameShowAnim is off.
        if (RoomDataCenter.getInstance().noSudGameShowAnim) {
            val topMountListeners = RoomDataObserver.getInstance().topAnimListener
            for (listener in topMountListeners) {
                // The bitmap reaches each top-animation listener wrapped in a SoftReference, so
                // holding it there does not stop the garbage collector from reclaiming it under
                // memory pressure.
                listener.addGiftRoute(SoftReference(bitmap), mountId ?: "")
            }
        }
    }

    /**
     * The NIM entry path reads back the keys setEnterRoomExtension writes, builds a RoomUser,
     * records it, may queue a welcome line and caches it.
     */
    private fun onRoomMemberIn(roomNotification: ChatRoomNotificationAttachment, chatRoomMessage: ChatRoomMessage) {
        val roomMsg = RoomMsg()

        val roomUserIn = RoomUser()
        roomUserIn.userId = roomNotification.operator
        val extension = roomNotification.extension
        // The nickname falls back from the message's fromNick to the notification's operatorNick,
        // then to a single space.
        if (!TextUtils.isEmpty(chatRoomMessage.fromNick)) {
            roomUserIn.nickName = chatRoomMessage.fromNick
        } else if (!TextUtils.isEmpty(roomNotification.operatorNick)) {
            roomUserIn.nickName = roomNotification.operatorNick//进房提示消息--昵称
        } else {
            roomUserIn.nickName = " "
        }
        // With no extension, or an empty one, only id, nickname, room, time, role and online state
        // are set.
        if (extension != null && !extension.isEmpty()) {
            if (extension.containsKey("headImg")) {
                roomUserIn.headImg = getStringFromObject(extension["headImg"])//头像
            }
            if (extension.containsKey("age")) {
                roomUserIn.age = getStringFromObject(extension["age"])//年龄
            }
            if (extension.containsKey("gender")) {
                roomUserIn.gender = getStringFromObject(extension["gender"])//性别
            }
            if (extension.containsKey("vip")) {
                roomUserIn.vip = getStringFromObject(extension["vip"])//是否vip用户
            }
            if (extension.containsKey("sVip")) {
                roomUserIn.svipLevel = getIntFromObject(extension["sVip"])
            }
            if (extension.containsKey("nobility")) {
                roomUserIn.nobility = getIntFromObject(extension["nobility"])//贵族等级
            }
            if (extension.containsKey("identityIdLevel")) {
                roomUserIn.identityIdLevel = getIntFromObject(extension["identityIdLevel"])
            }
            // admin must be the Boolean true; a string "true" does not match.
            if (extension["admin"] == true) {
                roomUserIn.role = RoomUser.RoleType.ADMIN.value//管理员
            }
            // The mount fields are copied only when non-empty, so RoomUser defaults stay
            // otherwise.
            val mountIdInComing = getStringFromObject(extension["mountId"])//坐骑id
            if (!TextUtils.isEmpty(mountIdInComing)) {
                roomUserIn.mountId = mountIdInComing
            }
            val mountUrl = getStringFromObject(extension["mountUrl"])
            if (!TextUtils.isEmpty(mountUrl)) {
                roomUserIn.mountUrl = mountUrl
            }
            val mountType = getStringFromObject(extension["mountType"])
            if (!TextUtils.isEmpty(mountType)) {
                roomUserIn.mountType = mountType
            }
            val mountInRoomColor = getStringFromObject(extension["mountInRoomColor"])
            if (!TextUtils.isEmpty(mountInRoomColor)) {
                roomUserIn.mountInRoomColor = mountInRoomColor
            }
            val mountNickNameColor = getStringFromObject(extension["mountNickNameColor"])
            if (!TextUtils.isEmpty(mountNickNameColor)) {
                roomUserIn.mountNickNameColor = mountNickNameColor
            }
            val isOurUser = getStringFromObject(extension["isOurUser"])
            if (!TextUtils.isEmpty(isOurUser)) {
                roomUserIn.isOurUser = isOurUser
            }

            // The invite fields go to both the user and the message, but only when the inviter
            // nickname is non-blank.
            val identityNickName = getStringFromObject(extension["inviteFromNickName"])
            val identityLevel = getIntFromObject(extension["inviteFromIdentity"])
            if (!identityNickName.isNullOrBlank()){
                roomUserIn.inviteFromNickName = identityNickName
                roomUserIn.inviteFromIdentity = identityLevel
                roomMsg.inviteFromNickName = identityNickName
                roomMsg.inviteFromIdentity = identityLevel
            }

            // identityIdLevel is read again here without a key check, so a missing key gives
            // whatever getIntFromObject returns for null.
            roomUserIn.identityIdLevel = getIntFromObject(extension["identityIdLevel"])

            roomUserIn.headDressAnimationUrl = getStringFromObject(extension["headDressAnimationUrl"])
            roomUserIn.headDressImageUrl = getStringFromObject(extension["headDressImageUrl"])

            if (extension.containsKey("officialImg")) {
                roomUserIn.officialImg = getStringFromObject(extension["officialImg"])
            }
            
            if (extension.containsKey("fL")) {
                roomUserIn.familyLevel = getStringFromObject(extension["fL"])//家族等级
            }
            if (extension.containsKey("fN")) {
                roomUserIn.familyName = getStringFromObject(extension["fN"])//家族名称
            }
            if (extension.containsKey("fI")) {
                roomUserIn.familyImgUrl = getStringFromObject(extension["fI"])//家族icon
            }

            if (extension.containsKey("mp")) {
                roomUserIn.mountPreview = getStringFromObject(extension["mp"])//坐骑预览
            }

            if (extension.containsKey("relationInfo")) {
                // relationInfo is a JSON string inside the extension and is parsed into
                // RelationInfoSimplify.
                roomUserIn.relationInfo = GsonManager.parseJson2Bean(getStringFromObject(extension["relationInfo"]), RelationInfoSimplify::class.java)
            }
            if (extension.containsKey("mountParam")) {
                // mountParam is parsed with Gson into a LinkedTreeMap. If parsing fails, the error
                // is printed and mountParam stays unset.
                try {
                    val gson = extension["mountParam"]
                    val result = GsonManager.parseJson2Map2<String, Any>(gson?.toString(), object : TypeToken<LinkedTreeMap<String, Any>>() {}.type)
                    roomUserIn.mountParam = result as? Map<String, String>
                } catch (cce: Exception) {
                    cce.printStackTrace()
                }
            }

            // invisibilityJoin is copied to both the user and the message.
            if (extension.containsKey("invisibilityJoin")){
                roomUserIn.invisibilityJoin = getStringFromObject(extension["invisibilityJoin"])
                roomMsg.invisibilityJoin = getStringFromObject(extension["invisibilityJoin"])
            }

            // The family keys are read again here, this time copied onto roomMsg as well, so the
            // welcome line can show family data.
            if (extension.containsKey("fN")){
                roomUserIn.familyName = getStringFromObject(extension["fN"])//家族名称
                roomMsg.familyName = getStringFromObject(extension["fN"])
            }
            if (extension.containsKey("fL")){
                roomUserIn.familyLevel = getStringFromObject(extension["fL"])//家族等级
                roomMsg.familyLevel = getStringFromObject(extension["fL"])
            }
            if (extension.containsKey("fI")){
                roomUserIn.familyImgUrl = getStringFromObject(extension["fI"])//家族icon
                roomMsg.familyImgUrl = getStringFromObject(extension["fI"])
            }
            if (extension.containsKey("uId")){
                roomMsg.userIdentityId = getStringFromObject(extension["uId"])
            }
        }
        // Room id and enter time come from the NIM message. The TIM variant uses the local clock
        // plus differTime instead.
        roomUserIn.roomId = chatRoomMessage.sessionId
        roomUserIn.enterTime = chatRoomMessage.time

        // This overrides any ADMIN role read from the extension when the notification concerns the
        // logged-in user.
        if (TextUtils.equals(roomNotification.operator, UserAccountProvider.instance().userId))//进房用户是自己，则设置为房主角色
        {
            roomUserIn.role = RoomUser.RoleType.CREATOR.value
        }
        roomUserIn.isOnline = true
        RoomDataQueueCenter.getInstance().putRoomUserIn(roomUserIn)//将用户保存到房间
        // The same welcome-line condition as the TIM variant: intoRoomMsgLevel 0, vipLevel above
        // 0, or roomWelcomeBtnCache.
        if (RoomDataCenter.getInstance().intoRoomMsgLevel == 0 || roomUserIn.vipLevel > 0 || roomWelcomeBtnCache) {
            convertToMsg(roomUserIn, roomMsg)
            RoomDataQueueCenter.getInstance().putRoomMessage(roomMsg)
        }//满足进房消息展示条件时加入消息队列
        // The user is cached under the room id taken from the message, which can differ from
        // mRoomId.
        RoomMemberCache.getInstance()
            .put("收到【云信】NotificationType.ChatRoomMemberIn", roomUserIn.roomId, roomUserIn)//用户保存到房间用户队列
    }
}
