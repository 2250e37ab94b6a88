/*
 * Controls one room screen: entering and leaving the room, turning the room queue into seat state,
 * and carrying out the room's actions. enterRoom joins the chat room through ChatRoomController.
 * onEnterSuccess then reads the queue, hooks the voice engine's events and loads the warm-up line,
 * and onRoomQueueSuccess unpacks seat data for QueueSuccessHandler on the UI thread. Shared room
 * state lives in the RoomDataCenter and RoomDataQueueCenter singletons and in RoomDataObserver's
 * listeners, which this class updates around its Agora, NIM/TIM and server calls.
 * exitRoomWithoutApi tears down in a fixed order: game, chat room, voice handler, music, channel,
 * then the shared data.
 */
package com.bribemex.kisslive.room.control

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.AGEventHandler
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.model.ChatRoomAsyncData
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.ScoreBoardData
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.GiftRankingDialog
import com.bribemex.kisslive.ui.widget.dialog.ProfileSVipDialog
import com.bribemex.kisslive.ui.widget.dialog.RoomCloseDialog
import com.bribemex.kisslive.ui.widget.dialog.RoomEmojiDialog
import com.bribemex.kisslive.ui.widget.dialog.RoomGiftDialog
import com.bribemex.kisslive.ui.widget.dialog.RoomMsgInputDialog
import com.bribemex.kisslive.ui.widget.RoomReportDialog
import com.bribemex.kisslive.model.CurrencyType
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.PushLinkConstant
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.netease.nimlib.sdk.util.Entry
import io.agora.rtc2.IRtcEngineEventHandler
import io.reactivex.Observable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

/**
 * 房间控制器: enters and leaves the room (chat room, voice channel, game room), reads the room
 * queue into seats and room state, and carries out what the room's buttons ask for. One instance
 * per role (RoomCreatorController, RoomAudienceController); it holds the room screen softly.
 */
abstract class RoomController : ChatRoomHandleListener, SudGameRoomListener, LifecycleObserver {

    /**
     * The room screen; RoomActivity sets it whenever it chooses this controller.
     */
    var mContext: SoftReference<FragmentActivity>? = null

    /**
     * Null once the screen is collected or mContext is unset; the dialog helpers that use it
     * return early, and no dialog opens then.
     */
    val fragmentManager: FragmentManager?
        get() = mContext?.get()?.supportFragmentManager

    /**
     * Where the camera writes a photo taken for the chat (ShowSelectImageListener).
     */
    var tempCameraFile: Uri? = null

    /**
     * Created on the first enterRoom and dropped by exitRoomWithoutApi, so the next entry after an
     * exit builds a fresh one.
     */
    var mChatRoomController: ChatRoomController? = null

    /**
     * The mini-game room's controller, built by joinSudGameRoom and destroyed and nulled by
     * releaseSudGame.
     */
    var sudGameRoomController: SudGameRoomController? = null

    /**
     * The room's sound (music, effects, other voices) is switched off by the user.
     */
    var muteAll = false

    /**
     * Remote voices heard from no on-seat user of this room (uid 0 is the local user): the rival
     * room's in a room-to-room PK. While audioShield is on they are muted as they are heard.
     */
    private val rivalUids: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    /**
     * While true, each rival uid is muted as soon as it shows up in a volume report, not only the
     * uids known when the shield was raised.
     */
    private var audioShield = false

    /**
     * Set while the report dialog is open; onActivityResult hands picker results to it first.
     */
    var roomReportDialog: RoomReportDialog? = null
    var roomPkErrorDialog: com.bribemex.kisslive.ui.widget.dialog.PkErrorDialog? = null
    var roomPkR2RStartDialog: com.bribemex.kisslive.ui.widget.dialog.RoomPkR2RStartDialog? = null
    var roomPkP2PStartDialog: com.bribemex.kisslive.ui.widget.dialog.RoomPKP2PStartDialog? = null
    var roomPlayingGameDialog: com.bribemex.kisslive.ui.widget.dialog.RoomPlayingGameDialog? = null
    var roomDominoInviteDialog: com.bribemex.kisslive.ui.widget.dialog.RoomDominoInviteDialog? = null

    /**
     * The bottom dialogs are kept so hideNoDismissDialog can close them when the screen leaves the
     * front.
     */
    private var roomGiftDialog: RoomGiftDialog? = null
    private var roomEmojiDialog: RoomEmojiDialog? = null
    private var roomMsgInputDialog: RoomMsgInputDialog? = null
    private var roomCreateSudGameDialog: com.bribemex.kisslive.ui.widget.dialog.RoomCreateSudGameDialog? = null
    private var roomWebDialog: com.bribemex.kisslive.ui.widget.dialog.WebDialog? = null

    /**
     * The pending queue re-read; exitRoomWithoutApi and resetReGetRoomQueueJob cancel it.
     */
    private var reGetRoomQueueJob: Job? = null
    /** The answer to the PK stop asked for last: a queue re-read waits for it, as a read served before the stop brings back the phase it ended. */
    private var pkStopAnswered: CompletableDeferred<Unit>? = null

    /**
     * Registered under this class's simple name, the same key exitRoomWithoutApi uses to remove
     * it.
     */
    private val agoraEventHandler = object : AGEventHandler {
        override fun onAudioMixingFinished() {
            // When the background music ends, the room container is told to show the music as
            // stopped.
            RoomDataObserver.getInstance().roomContainerListener?.setBGM(false, false)
        }

        override fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
            val volumes = android.util.SparseIntArray()
            // Seat uids are parsed from agoraUID strings; a missing or unparsable one becomes -1.
            val onSeatUids = RoomDataCenter.getInstance().mOnSeatUsers.values.map { it.agoraUID?.toIntOrNull() ?: -1 }
            speakers?.forEach {
                volumes.put(it.uid, it.volume)
                // uid 0 is the local user. Any other uid not on a seat is remembered as a rival;
                // for example, speakers 0, 1001 and 2002 with only 1001 seated add 2002.
                if (it.uid != 0 && it.uid !in onSeatUids) {
                    rivalUids.add(it.uid)
                    if (audioShield) RoomAgoraController.getInstance().muteRemoteAudioStream(it.uid, true)
                }
            }
            // Each seat listener gets the whole uid-to-volume map, rival uids included.
            for (listener in RoomDataObserver.getInstance().seatDataListener) {
                listener.onAudioSpeakerChange(volumes)
            }
        }
    }

    // ---------------------------------------------------------------- entering and leaving

    /**
     * Enters the room stored in RoomDataCenter: the chat room first; the voice channel follows
     * in onEnterSuccess. enteredRoom is true when returning from the floating window, where the
     * chat room is still joined and only the queue and members are fetched again.
     */
    fun enterRoom(enteredRoom: Boolean) {
        DebugLog.e("SUSQIQNERNDN", "RoomController.enterRoom --> roomId = ${RoomDataCenter.getInstance().roomId} , enteredRoom = $enteredRoom")
        // Reuses the existing chat room controller, for example on return from the floating
        // window, so the state of its joined room is kept.
        val chatRoomController = mChatRoomController ?: ChatRoomController().also { mChatRoomController = it }
        chatRoomController.setRoomId(RoomDataCenter.getInstance().roomId)
        chatRoomController.setChatRoomHandleListener(this)
        // The first argument is the inverse of enteredRoom: a fresh entry passes true, and a
        // return from the floating window passes false.
        chatRoomController.enterRoom(!enteredRoom, false)
    }

    /**
     * Loads the room's asynchronous data (invitation, tasks, ...) into RoomDataCenter and the
     * room's other data (games, banners, ...); observer, if given, is told the result.
     */
    fun getAsyncData(from: String, owner: LifecycleOwner?, observer: DefaultSubscriber<ChatRoomAsyncData>?) {
        // Nothing is requested while no room is stored.
        val roomId = RoomDataCenter.getInstance().roomId ?: return
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/asynchronousData] 接口 --> from = $from")
        ChatRoomApi.getAsynchronousData(roomId).subscribe(GetAsyncDataCallback(observer))
        // Other room data is fetched only when no observer is given, so a caller passing an
        // observer gets the asynchronous data alone.
        if (observer == null) {
            ChatRoomApi.getRoomOtherData(roomId).subscribe(RoomOtherDataSubscriber(roomId, this))
        }
    }

    /**
     * Whether a game of the hall is open here: Play shows only then (or when a table opens later, message 268). Asked
     * once per room by RoomContainerView.setupContentView when both the room is stored and the content that holds Play
     * is built, whichever comes last: a theme the phone keeps builds the content before the entry, one that answers
     * late after it.
     */
    fun getPlayingGameEntrance() {
        // No stored room, no request.
        val roomId = RoomDataCenter.getInstance().roomId ?: return
        SudGameApi.getRoomPlayingGameEntrance(com.bribemex.kisslive.ui.widget.dialog.RoomPlayingGameDialog.allGameTypes, roomId)
            .subscribe(RoomPlayingGameEntranceSubscriber(roomId))
    }

    /**
     * After joining the chat room: read its queue, register the voice event handler, then load the
     * warm-up line.
     */
    override fun onEnterSuccess(resultData: EnterChatRoomResultData?) {
        DebugLog.e("SUSQIQNERNDN", "RoomController.onEnterSuccess --> roomId = ${RoomDataCenter.getInstance().roomId}")
        mChatRoomController?.getChatRoomQueue("RoomController.onEnterSuccess")
        addAgoraEventHandler()
        getChatRoomWarmUp()
    }

    override fun onEnterFail(code: Int, msg: String) {
        DebugLog.e("SUSQIQNERNDN", "RoomController.onEnterFail --> code = $code , msg = $msg")
        // On failure the reconnect layout is hidden, the server message is shown (or the queue
        // timeout text when it is blank), and the room is left locally.
        RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
        (if (msg.isBlank()) mContext?.get()?.getString(R.string.title_room_queue_time_out) else msg).toast()
        exitRoomWithoutApi()
    }

    /**
     * Joins the voice channel; the creator and audience controllers join with their role.
     */
    open fun enterAgoraAudioRoom() {
        // Subclasses override this to join with their role; the base only registers the event
        // handler.
        addAgoraEventHandler()
    }

    fun addAgoraEventHandler() {
        RoomAgoraController.getInstance().addAgoraEventHandler(javaClass.simpleName, agoraEventHandler)
    }

    /**
     * The room queue (seats, income, PK, ...) changed or was read in full. The server keeps the
     * seats under seatInfoMap (seat number -> seat); they are handed on as one chatSeatNum entry
     * per seat, the form QueueSuccessHandler reads.
     */
    override fun onRoomQueueSuccess(roomId: String, mRoomInfoEntries: List<Entry<String, String>>, isSyncRemoteMuteAudio: Boolean) {
        // filterQueueData decides which entries go on and hands them to this block; the result is
        // posted to the UI thread through the screen, so nothing is handled once the screen is
        // gone.
        RoomDataCenter.getInstance().filterQueueData(roomId, mRoomInfoEntries, isSyncRemoteMuteAudio) { entries ->
            val seatsRead = ArrayList<Entry<String, String>>()
            for (entry in entries) {
                // For example, seatInfoMap {"1":{..},"2":{..}} becomes chatSeatNum1 and
                // chatSeatNum2, each with the value {"info":"<seat as text>"}. optString wraps the
                // seat JSON as a string, not as a nested object.
                if (entry.key == "seatInfoMap" && !entry.value.isNullOrBlank()) {
                    val seats = JSONObject(entry.value)
                    for (seatNum in seats.keys()) {
                        val info = JSONObject().put("info", seats.optString(seatNum))
                        seatsRead.add(Entry("chatSeatNum$seatNum", info.toString()))
                    }
                } else {
                    // All other entries, and a blank seatInfoMap, pass on unchanged and in their
                    // original order.
                    seatsRead.add(entry)
                }
            }
            mContext?.get()?.runOnUiThread { QueueSuccessHandler(isSyncRemoteMuteAudio, this).invoke(seatsRead) }
        }
    }

    /**
     * Both exit paths do the same local teardown and call no server API here.
     */
    override fun exitRoom() {
        exitRoomWithoutApi()
    }

    override fun exitRoomForce() {
        exitRoomWithoutApi()
    }

    /**
     * Leaves chat room, voice channel and game room and clears the room's data. The owner's room
     * screen turns to the room's summary page (closed by them), whose close button ends it; any
     * other user's room screen closes.
     */
    override fun exitRoomWithoutApi() {
        DebugLog.e("SUSQIQNERNDN", "RoomController.exitRoomWithoutApi --> roomId = ${RoomDataCenter.getInstance().roomId}")
        // Read first, because releaseData below clears the data the role comes from.
        val isCreator = RoomDataCenter.getInstance().isRoomCreator()
        // The game room goes first, then the chat room and its controller, then the voice handler,
        // the rival state, the music and the channel.
        releaseSudGame("exitRoom")
        mChatRoomController?.exitChatRoom()
        mChatRoomController?.onDestroy()
        mChatRoomController = null
        RoomAgoraController.getInstance().removeAgoraEventHandler(javaClass.simpleName)
        // Rival uids and the shield are reset so nothing from this room's PK carries into the next
        // one.
        rivalUids.clear()
        audioShield = false
        com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer.getPlayer(mContext?.get()).destroy()
        RoomAgoraController.getInstance().leaveChannel()
        // A pending queue re-read is cancelled so it does not run after the room's data is
        // cleared.
        reGetRoomQueueJob?.cancel()
        CommonInfoProvider.isInChatRoom = false
        CommonInfoProvider.hasRoomInBackTask = false
        // Only the owner's finish listeners are told here, with true. The list is copied first so
        // a listener may unregister inside onRoomFinish.
        if (isCreator) {
            for (listener in RoomDataObserver.getInstance().roomFinishListener.toList()) {
                listener.onRoomFinish(true)
            }
        }
        // The room's data and its chat and animation queues are cleared only after the listeners
        // above have run.
        RoomDataCenter.getInstance().releaseData()
        // the room's chat and animation queues go with it: the next room starts with none of them
        RoomDataQueueCenter.getInstance().releaseData()
        // A non-owner's screen closes unless it is already destroyed; the owner's stays open for
        // the summary page.
        if (!isCreator) mContext?.get()?.let { if (!AppUtil.checkActivityDestroy(it)) it.finish() }
    }

    override fun showRoomFinish() {
        for (listener in RoomDataObserver.getInstance().roomFinishListener.toList()) {
            // Each listener is told whether the signed-in user owns the room; the list is copied
            // before the loop.
            listener.onRoomFinish(RoomDataCenter.getInstance().isRoomCreator())
        }
    }

    /**
     * Keeps the room (chat room and voice) while the room screen closes; the floating view with
     * the room's cover brings it back.
     */
    override fun minimizeRoom() {
        // Marked as held in the background before the floating view is added and the screen
        // finished; the chat room and channel are not left.
        CommonInfoProvider.hasRoomInBackTask = true
        com.bribemex.kisslive.ui.view.floatingview.FloatingView.getInstance().add().setData(RoomDataCenter.getInstance().roomInfo?.roomCover)
        mContext?.get()?.finish()
    }

    // ---------------------------------------------------------------- seats and voice

    /**
     * The signed-in user went on a seat (speaks) or off it (listens).
     */
    fun changeMineMicState(from: String, onSeat: Boolean) {
        DebugLog.e("UZTOQBIYQJDLN", "changeMineMicState --> from = $from , onSeat = $onSeat")
        // Stored first, because configEngine and the listeners below read the seat state.
        RoomDataCenter.getInstance().isMeOnSeat = onSeat
        // The engine gets 1 while the user is on a seat and 2 otherwise.
        RoomAgoraController.getInstance().configEngine(from, RoomDataCenter.getInstance().isAgoraRTC, if (onSeat) 1 else 2)
        // The mic opens only on a seat and while the user has not muted herself; for example,
        // sitting down with muteSelf true keeps it closed, and the listeners see it as muted.
        RoomAgoraController.getInstance().enableLocalAudio(onSeat && !RoomDataCenter.getInstance().muteSelf)
        for (listener in RoomDataObserver.getInstance().seatDataListener) {
            listener.onMyMicMuteChanged(!onSeat || RoomDataCenter.getInstance().muteSelf, true)
        }
        // the action bar shows a speaker's buttons (emoji, mic) only while the user sits
        for (listener in RoomDataObserver.getInstance().roomActionBarListener) listener.onRoleChange()
    }

    fun muteLocalAudio(from: String, mute: Boolean, resetMuteBySeat: Boolean, needMuteForRtm: Boolean) {
        DebugLog.e("UZTOQBIYQJDLN", "muteLocalAudio --> from = $from , mute = $mute")
        // With resetMuteBySeat false, muteSelf keeps its old value and only the engine and
        // listeners change.
        if (resetMuteBySeat) RoomDataCenter.getInstance().muteSelf = mute
        // Even an unmute keeps the mic closed while the user is off a seat.
        RoomAgoraController.getInstance().enableLocalAudio(!mute && RoomDataCenter.getInstance().isMeOnSeat)
        // The server is told only when needMuteForRtm is set; the subscriber shows no toast and
        // its callback does nothing.
        if (needMuteForRtm) {
            ChatRoomApi.micMute(RoomDataCenter.getInstance().roomId, UserAccountProvider.instance().userId, mute)
                .subscribe(MicMuteSubscriber(UserAccountProvider.instance().userId, mute, false) {})
        }
        for (listener in RoomDataObserver.getInstance().seatDataListener) {
            listener.onMyMicMuteChanged(mute, true)
        }
    }

    fun toggleMuteAll() {
        // The new value goes to the engine first, then to the mute listeners and the top-info
        // listeners.
        muteAll = !muteAll
        RoomAgoraController.getInstance().muteRemoteAudio(muteAll)
        for (listener in RoomDataObserver.getInstance().roomMuteListener) listener.onMute(muteAll)
        for (listener in RoomDataObserver.getInstance().roomTopInfoListener) listener.refreshMuteAll()
    }

    /**
     * Seated users sorted by seat number; with withMe false the signed-in user is left out.
     */
    fun getSeatList(withMe: Boolean): List<RoomUser> {
        val me = UserAccountProvider.instance().userId
        return RoomDataCenter.getInstance().mOnSeatUsers.values
            .filter { withMe || it.userId != me }
            .sortedBy { it.seatNum }
    }

    @JvmOverloads
    fun applyToAudioLink(seatNum: Int?, targetSeatNum: Int? = null) {
        // No stored room, no request.
        val roomId = RoomDataCenter.getInstance().roomId ?: return
        // The target seat wins over seatNum, and with both null the seat sent is -1.
        val seat = targetSeatNum ?: seatNum ?: -1
        // An exchange happens only when both seats are given and the user already sits; otherwise
        // a seat application is sent. For example, (2, 5) while seated moves the user from 2 to 5,
        // and (2, 5) while standing applies for 5.
        val request = if (targetSeatNum != null && seatNum != null && RoomDataCenter.getInstance().isMeOnSeat)
            ChatRoomApi.exchangeSeat(roomId, seatNum, targetSeatNum, "", "")
        else ChatRoomApi.applySeat(roomId, seat, "", "")
        request.subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(data: Any?) {
                // On success the queue is read again so the seats show the change.
                mChatRoomController?.getChatRoomQueue("applyToAudioLink")
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                message.toast()
            }

            override fun onNetError(message: String?) {
                R.string.net_error.toast()
            }
        })
    }

    fun agreeApplyMic(seatNum: Int, userId: String?) {
        // A null user id goes to the callback as a blank string.
        ChatRoomApi.agreeApplyMic(seatNum.toString(), RoomDataCenter.getInstance().roomId, userId, "", "")
            .subscribe(AgreeApplyMicCallback(userId ?: ""))
    }

    fun cancelMic(seatNum: String?) {
        ChatRoomApi.cancelMic(seatNum, RoomDataCenter.getInstance().roomId).subscribe(CancelMicCallback())
    }

    fun kickMic(userId: String, showToast: Boolean, callback: (() -> Unit)?) {
        // Takes the user off the seat only; callback and showToast go to the subscriber.
        ChatRoomApi.kickOffSeat(userId, RoomDataCenter.getInstance().roomId).subscribe(KickOffSeatSubscriber(callback, showToast))
    }

    /**
     * An admin puts the user out of the room for the chosen time, as a GM does.
     */
    fun kickMic(userId: String, showToast: Boolean, kicken: Int) = capitalKickMic(userId, kicken)

    /**
     * Puts the user out of the whole room, unlike kickOffSeat; kicken is sent to the server
     * unchanged.
     */
    fun capitalKickMic(userId: String, kicken: Int) {
        ChatRoomApi.kickOffRoom(userId, RoomDataCenter.getInstance().roomId, kicken).subscribe(KickOffRoomSubscriber(userId, this))
    }

    fun changeSeatState(seatNum: Int, isLocked: Boolean) {
        // The seat number is sent as a string together with the lock state.
        ChatRoomApi.toggleOnOffSeat(RoomDataCenter.getInstance().roomId, seatNum.toString(), isLocked).subscribe(ChangeSeatStateCallback())
    }

    fun seatMute(seatNum: Int, isMute: Boolean) {
        // The subscriber gets the seat and the new mute state.
        ChatRoomApi.seatMute(RoomDataCenter.getInstance().roomId, seatNum.toString(), isMute).subscribe(SeatMuteSubscriber(seatNum, isMute))
    }

    fun micMute(userId: String?, isMute: Boolean, showToast: Boolean = true, callback: () -> Unit) {
        // showToast and the callback go to the subscriber; showToast defaults to true.
        ChatRoomApi.micMute(RoomDataCenter.getInstance().roomId, userId, isMute).subscribe(MicMuteSubscriber(userId, isMute, showToast, callback))
    }

    fun messageMute(userId: String?, isMute: Boolean, callback: () -> Unit) {
        ChatRoomApi.messageMute(RoomDataCenter.getInstance().roomId, userId, isMute).subscribe(MessageMuteSubscriber(callback))
    }

    fun inviteSeat(userId: String, seatNum: String?) {
        // A null seat is sent as a blank string.
        ChatRoomApi.inviteSeat(RoomDataCenter.getInstance().roomId, userId, seatNum ?: "").subscribe(ReplyMicInviteSubscriber())
    }

    fun updateAdmin(userId: String, isAdmin: Boolean, callback: ((isSuccess: Boolean) -> Unit)?) {
        // The subscriber passes the outcome to the callback as a boolean.
        ChatRoomApi.updateAdmin(RoomDataCenter.getInstance().roomId, userId, isAdmin).subscribe(UpdateAdminSubscriber(callback))
    }

    fun roomTypeSetting(roomTypeId: Int) {
        // The room type change reuses the seat state callback.
        ChatRoomApi.roomTypeSetting(RoomDataCenter.getInstance().roomId, roomTypeId).subscribe(ChangeSeatStateCallback())
    }

    // ---------------------------------------------------------------- messages, gifts, follows

    fun sendTextMessage(msg: String, at: String?, atUserId: String?) {
        // Nothing is sent while no room is stored.
        val roomId = RoomDataCenter.getInstance().roomId ?: return
        val remoteExtension = HashMap<String, Any>()
        // the sender, under the keys RoomMsg reads a row's sender from (as the room entry's extension carries her)
        val user = UserAccountProvider.instance()
        // Null profile fields become blank strings, so the extension never carries null text
        // values.
        remoteExtension[PushLinkConstant.nick] = user.nickName ?: ""
        remoteExtension[PushLinkConstant.avatar] = user.headImg ?: ""
        remoteExtension[PushLinkConstant.vipLevel] = user.costLevel
        remoteExtension[PushLinkConstant.sVipLevel] = user.sVipLevel
        remoteExtension[PushLinkConstant.nobility] = user.nobility
        remoteExtension[PushLinkConstant.gender] = user.sex ?: ""
        remoteExtension[PushLinkConstant.age] = user.age
        remoteExtension[PushLinkConstant.identityIdLevel] = user.identityIdLevel
        remoteExtension[PushLinkConstant.isOurUser] = user.isOurUser ?: ""
        remoteExtension[PushLinkConstant.userLabelImageUrl] = user.userLabelImageUrl ?: ""
        // Medals go in as one JSON string, not as a nested array.
        remoteExtension[PushLinkConstant.medals] = user.medals.orEmpty().toJson()
        remoteExtension["officialImg"] = user.user?.officialEntity?.officialImg ?: ""
        // The user's role in this room, as a string.
        remoteExtension[PushLinkConstant.role] = RoomDataCenter.getInstance().roomRoleType.toString()
        // The mention fields are added only when a target user id is given; a mention text without
        // an id is dropped.
        if (!atUserId.isNullOrBlank()) {
            remoteExtension[PushLinkConstant.at] = at ?: ""
            remoteExtension[PushLinkConstant.atUserId] = atUserId
        }
        // Under TIM the extension rides as cloudCustomData on a group message to roomId; under NIM
        // it is the remoteExtension map of a chat room message.
        if (IMManager.isTIM()) {
            val message = V2TIMManager.getMessageManager().createTextMessage(msg)
            // org.json turns the map into the JSON text that TIM carries.
            message.cloudCustomData = JSONObject(remoteExtension as Map<*, *>).toString()
            // Sent to the group roomId with no single receiver, at normal priority, not limited to
            // online users, and with no offline push info.
            V2TIMManager.getMessageManager().sendMessage(message, null, roomId, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, SendMessageSendCallback())
        } else {
            val message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, msg)
            message.remoteExtension = remoteExtension
            // false is NIM's resend flag, so this is a first send; the callback gets the message
            // and this controller.
            NIMClient.getService(ChatRoomService::class.java).sendMessage(message, false).setCallback(SendMessageRequestCallback(message, this))
        }
    }

    fun sendEmoji(expressionId: String) {
        // The expression id and the room go to the server; the subscriber handles the answer.
        ChatRoomApi.sendExpression(expressionId, RoomDataCenter.getInstance().roomId).subscribe(SendEmojiSubscriber())
    }

    fun sendGift(toUserIds: List<String>, giftId: String, amount: Int, currencyType: CurrencyType, totalPrice: Int, times: Int) {
        // Receivers are sent as one comma-joined string; for example, ["11","22"] gives "11,22".
        ChatRoomApi.sendGifts(RoomDataCenter.getInstance().roomId, giftId, toUserIds.joinToString(","), amount, times)
            .subscribe(SendGiftSubscriber(currencyType, totalPrice, giftId))
    }

    fun sendProp(toUserIds: List<String>, amId: String, amount: Int, times: Int) {
        ChatRoomApi.sendProps(RoomDataCenter.getInstance().roomId, amId, toUserIds.joinToString(","), amount, times).subscribe(SendPropSubscriber(amId))
    }

    fun sendBurst(giftId: String, times: Int, giftPrice: Long, toUserIds: String, giftNum: Int) {
        // one more send in flight, which its subscriber counts down (the burst closes once none is); the burst's first resets its run
        RoomDataCenter.getInstance().burstNetTimes += 1
        // burstGiftShouldReset is read at send time, and this method does not change it.
        ChatRoomApi.sendBurst(RoomDataCenter.getInstance().roomId, giftId, times, RoomDataCenter.getInstance().burstGiftShouldReset, toUserIds, giftNum)
            .subscribe(SendBurstSubscriber(toUserIds, giftPrice, times))
    }

    fun doAttention(userId: String, nickName: String?) {
        // true asks to follow the user.
        UserApi.doAttention(userId, true).subscribe(DoAttentionCallback(userId))
    }

    fun cancelAttention(userId: String) {
        // The subscriber gets the user id and this controller.
        UserApi.cancelAttention(userId).subscribe(CancelAttentionCallback(userId, this))
    }

    fun loadAttentionState(userId: String) {
        UserApi.getAttentionStatus(userId).subscribe(LoadAttentionStateSubscriber(userId))
    }

    fun doAttentionRoom(attention: Boolean) {
        ChatRoomApi.attentionRoom(RoomDataCenter.getInstance().roomId, attention).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(data: Any?) {
                // On success the local room info mirrors the server with "1" or "0", then the
                // top-info listeners redraw.
                RoomDataCenter.getInstance().roomInfo?.isAttention = if (attention) "1" else "0"
                for (listener in RoomDataObserver.getInstance().roomTopInfoListener) listener.updateRoomAttention()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                message.toast()
            }

            override fun onNetError(message: String?) {
                R.string.net_error.toast()
            }
        })
    }

    fun joinRoomClub(isAddClub: Boolean, cancelAttentionRoom: Boolean?, callback: (() -> Unit)? = null) {
        // The callback runs only on success; errors only show a toast.
        ChatRoomApi.joinClub(RoomDataCenter.getInstance().roomId, isAddClub, cancelAttentionRoom).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(data: Any?) {
                callback?.invoke()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                message.toast()
            }

            override fun onNetError(message: String?) {
                R.string.net_error.toast()
            }
        })
    }

    fun upToDataRoomThemeAndSkin(next: (() -> Unit)?) {
        // next is handed to the subscriber.
        AppApi.initRoomThemeAndSkin().subscribe(UpToDataRoomThemeAndSkinSubscriber(next))
    }

    fun getRoomThemeUnLock() {
        // A missing theme id or room id is sent as a blank string.
        com.elnedex.yuebaobao.net.apis.RoomThemeApi.unlockRoomTheme(RoomDataCenter.getInstance().roomThemeId ?: "", RoomDataCenter.getInstance().roomId ?: "")
            .subscribe(RoomThemeUnLockSubscriber())
    }

    /**
     * Puts the line of the room's current or next event (if any) into the room chat, where a guest may subscribe to it.
     */
    fun getChatRoomWarmUp() {
        // When the API returns null, nothing is requested.
        com.bribemex.kisslive.net.apis.WarmUpActivityApi.getChatRoomWarmUp(RoomDataCenter.getInstance().roomId)
            ?.subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespWarmUpChatRoom>() {
                override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespWarmUpChatRoom?) {
                    // No event info, no row in the chat.
                    val info = data?.activityInfo ?: return
                    RoomDataQueueCenter.getInstance().putRoomMessage(com.bribemex.kisslive.room.model.RoomMsg().apply {
                        isWarmUp = true
                        warmUpName = info.activityName
                        warmUpDescription = info.activityDesc
                        warmUpStartTime = info.startDt
                        activityId = info.id
                        roomId = info.roomId
                        userId = info.userId
                        status = info.status
                        // A guest may subscribe only while the event's status is "0".
                        canSubscription = "0" == info.status
                    })
                }

                // Errors are dropped, and the room simply shows no warm-up line.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                }

                override fun onNetError(message: String?) {
                }
            })
    }

    fun doSubscription(activityId: String) {
        // Before the subscriber sees each answer, an event is posted that marks this activity as
        // subscribed ("1") for other screens; a null request does nothing.
        com.bribemex.kisslive.net.apis.WarmUpActivityApi.subscriptionWarmUp(UserAccountProvider.instance().userId, activityId, RoomDataCenter.getInstance().roomId ?: "")
            ?.doOnNext { EventBus.getDefault().post(com.bribemex.kisslive.eventbus.EventSubscriptionWarmUp(null, activityId, "1")) }
            ?.subscribe(SendEmojiSubscriber())
    }

    fun updateGold() {
        // Fetches the user's gold again through UpdateGoldSubscriber.
        UserApi.updateUserGold().subscribe(UpdateGoldSubscriber())
    }

    fun sendReqPlayMusic(callback: (code: Int, msg: String) -> Unit) {
        // The subscriber passes the server's code and message to callback.
        ChatRoomApi.reqMusicPer(RoomDataCenter.getInstance().roomId).subscribe(SendReqPlayMusicSubscriber(callback))
    }

    // ---------------------------------------------------------------- PK

    fun reGetRoomQueueJob(from: String) {
        // Needs the screen's lifecycleScope; without a screen nothing is scheduled, and the job
        // ends with the screen.
        val activity = mContext?.get() ?: return
        // The deferred is captured now, so a stop asked after this call does not hold back this
        // re-read.
        val stop = pkStopAnswered
        // Waits for the last PK stop to be answered, or not at all when none was asked, and the
        // job is kept so it can be cancelled.
        reGetRoomQueueJob = activity.lifecycleScope.launch { stop?.await(); reGetRoomQueueJob(from) }
    }

    fun resetReGetRoomQueueJob() {
        // Cancels the waiting re-read and forgets it.
        reGetRoomQueueJob?.cancel()
        reGetRoomQueueJob = null
    }

    @JvmOverloads
    fun showPkCountDown(from: String, isDelay: Boolean = true) {
        DebugLog.e("PK", "showPkCountDown --> from = $from")
        val activity = mContext?.get() ?: return
        // The countdown runs in the screen's scope and stops with it; isDelay is handed to the
        // displayer.
        activity.lifecycleScope.launch { PkCountDownDisplayer(isDelay, this@RoomController).show() }
    }

    fun hidePkDialog() {
        // Each PK dialog is dismissed allowing state loss, so this also works after the screen has
        // saved its state, and each reference is cleared.
        roomPkR2RStartDialog?.dismissAllowingStateLoss()
        roomPkR2RStartDialog = null
        roomPkP2PStartDialog?.dismissAllowingStateLoss()
        roomPkP2PStartDialog = null
        roomPkErrorDialog?.dismissAllowingStateLoss()
        roomPkErrorDialog = null
    }

    /**
     * Starts the in-room team PK; once the server takes it, the start dialog closes.
     */
    fun startP2PPK(roomId: String, groupAUserId: String, groupBUserId: String, roundTimeSeconds: String, pkPersonNum: String) {
        // Only success closes the PK dialogs; errors only show a toast.
        com.bribemex.kisslive.net.apis.PkApi.startP2PPk(roomId, groupAUserId, groupBUserId, roundTimeSeconds, pkPersonNum)
            .subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.BaseResponseEntity>() {
                override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.BaseResponseEntity?) = hidePkDialog()

                override fun onApiError(code: Int, message: String?, data: Any?) = message.toast()

                override fun onNetError(message: String?) = R.string.net_error.toast()
            })
    }

    fun stopR2RPk(pkId: String) {
        // A new deferred replaces the old one before the request is made, so queue re-reads
        // scheduled from now wait for this stop.
        val answered = CompletableDeferred<Unit>().also { pkStopAnswered = it }
        // doFinally completes it on success, error or disposal, so a failed stop also releases the
        // waiting re-read.
        com.bribemex.kisslive.net.apis.PkApi.stopR2RPk(pkId).doFinally { answered.complete(Unit) }.subscribe(StopR2RPkSubscriber())
    }

    fun stopR2RPkBattle(pkId: String, type: Int) {
        val answered = CompletableDeferred<Unit>().also { pkStopAnswered = it }
        // Same waiting rule as stopR2RPk, for the battle stop with its type.
        com.bribemex.kisslive.net.apis.PkApi.stopR2RPkBattle(pkId, type).doFinally { answered.complete(Unit) }.subscribe(StopR2RPkBattleSubscriber())
    }

    fun closeP2PPK(sys: String, personNum: Int) {
        // The PK id comes from the stored PK state; null is sent when there is none.
        ChatRoomApi.roomTerminalPk(RoomDataCenter.getInstance().roomId, RoomDataCenter.getInstance().pkState?.pkId, sys, personNum).subscribe(CloseP2PPKCallback(sys))
    }

    /**
     * Mutes (or unmutes) the other side's voice in a room-to-room PK: only the rival uids, so the
     * room's own speakers stay heard; unmuting leaves the room's muteAll in force.
     */
    fun addAudioShield(identityId: String = "") {
        // The flag makes rivals heard later muted by the volume handler, and the loop mutes those
        // already known.
        audioShield = true
        for (uid in rivalUids) RoomAgoraController.getInstance().muteRemoteAudioStream(uid, true)
    }

    fun removeAudioShield(identityId: String) {
        audioShield = false
        // Each rival is unmuted, then muteAll is applied again to every remote stream, so a user
        // who muted the room stays muted.
        for (uid in rivalUids) RoomAgoraController.getInstance().muteRemoteAudioStream(uid, false)
        RoomAgoraController.getInstance().muteRemoteAudio(muteAll)
    }

    // ---------------------------------------------------------------- mini games

    /**
     * Joins the room's mini-game room; the game's seats come through the SudGameRoomListener
     * callbacks below.
     */
    fun joinSudGameRoom(from: String, gameRoomId: String) {
        DebugLog.e("ZYHSVTXBJVAP", "joinSudGameRoom --> from = $from , gameRoomId = $gameRoomId")
        // A blank game room id joins nothing.
        if (gameRoomId.isBlank()) return
        // Reuses the controller if one exists; otherwise one is created and kept.
        val controller = sudGameRoomController ?: SudGameRoomController().also { sudGameRoomController = it }
        controller.setRoomId(gameRoomId)
        controller.setSudGameRoomListener(this)
        controller.enterSudGameRoom()
    }

    fun releaseSudGame(from: String, showLoading: Boolean = false) {
        DebugLog.e("ZYHSVTXBJVAP", "releaseSudGame --> from = $from")
        // Quits the current table first (with a null tableId when there is none), then destroys
        // the controller, tells the theme content and hides the game layout.
        sudGameRoomController?.quitSudGame(RoomDataCenter.getInstance().sudGameData?.tableId, showLoading)
        sudGameRoomController?.onDestroy()
        sudGameRoomController = null
        RoomDataObserver.getInstance().roomThemeContentListener?.onGameRelease()
        showSudGameLayout(from, false)
    }

    fun showSudGameLayout(from: String, show: Boolean) {
        // The listener list is copied before the loop, so listeners may change it while they are
        // told.
        for (listener in RoomDataObserver.getInstance().roomGameListener.toList()) listener.onGameShow(from, show)
    }

    fun showVideoRoomLayout(from: String, show: Boolean) {
        for (listener in RoomDataObserver.getInstance().videoRoomListener.toList()) listener.onVideoShow(from, show)
    }

    override fun enterSudGameRoomSuccess() {
        // After entering, the game room's queue is read and the game layout shown.
        sudGameRoomController?.getSudGameRoomQueue("enterSudGameRoomSuccess")
        showSudGameLayout("enterSudGameRoomSuccess", true)
    }

    override fun enterSudGameRoomFailed() {
        // A failed entry tears the game down the same way an exit does.
        releaseSudGame("enterSudGameRoomFailed")
    }

    override fun sudGameFailed(msg: String) {
        RoomDataObserver.getInstance().roomThemeContentListener?.onGameFailed()
    }

    override fun seatSudGameRoomSuccess() {
        // Taking a seat triggers a new read of the game queue.
        sudGameRoomController?.getSudGameRoomQueue("seatSudGameRoomSuccess")
    }

    override fun refreshSudGameRoomSeatMap() {
        RoomDataObserver.getInstance().roomThemeContentListener?.refreshSeatLay()
    }

    override fun showSudGameSettlement(isWinner: Boolean, matchResultUrl: String, scoreList: List<ScoreBoardData>) {
        RoomDataObserver.getInstance().roomThemeContentListener?.onGameSettlement(isWinner, matchResultUrl, scoreList)
    }

    override fun sudGameRoomQueueSuccess(roomId: String, mRoomInfoEntries: List<Entry<String, String>>, isSyncRemoteMuteAudio: Boolean) {
        // The seat map is created on first use and kept in RoomDataCenter. Entries overwrite by
        // key, so a seat missing from this queue keeps its last value.
        val seats = RoomDataCenter.getInstance().sudGameSeatDetailMap ?: HashMap<String, com.bribemex.kisslive.net.bean.resp.DominoJoinRoom>().also {
            RoomDataCenter.getInstance().sudGameSeatDetailMap = it
        }
        for (entry in mRoomInfoEntries) {
            // The table-status entry is not a seat.
            if (entry.key == com.bribemex.kisslive.util.SUD_GAME_ROOM_QUEEN_TABLE_STATUS) continue
            // Entries that do not parse into a seat are skipped.
            com.bribemex.kisslive.net.okhttp.GsonManager.parseJson2Bean(entry.value, com.bribemex.kisslive.net.bean.resp.DominoJoinRoom::class.java)?.let { seats[entry.key] = it }
        }
        refreshSudGameRoomSeatMap()
        // the queue's table status turning RUNNING (its last seat taken) starts the game on the open panel
        val game = RoomDataCenter.getInstance().sudGameData
        // The countdown starts once: only when the stored table is not yet RUNNING and this queue
        // reports RUNNING. A second RUNNING queue finds tableStatus already RUNNING and does
        // nothing.
        if (game != null && game.tableStatus != "RUNNING" && mRoomInfoEntries.any { it.key == com.bribemex.kisslive.util.SUD_GAME_ROOM_QUEEN_TABLE_STATUS && it.value == "RUNNING" }) {
            game.tableStatus = "RUNNING"
            RoomDataObserver.getInstance().roomThemeContentListener?.startCountDown()
        }
    }

    fun checkUserInOtherSudGameTable(roomId: String, callback: (() -> Unit)? = null) {
        // Loading is shown first. This short form sends zeros and blanks for the table settings,
        // and its last flag is false.
        showSudGameLoading()
        SudGameApi.checkUserInTable().subscribe(
            CheckUserInOtherSudGameTableCallback(this, 0, 0, 0, false, roomId, "", 0, 0, 0, false, false, null, callback, false)
        )
    }

    @JvmOverloads
    fun checkUserInOtherSudGameTable(
        gold: Int, seatsNum: Int, seatIndex: Int, isSend: Boolean, roomId: String, gameTableType: String, mode: Int,
        chessNum: Int, item: Int, matchUser: Boolean = false, matchRobot: Boolean = false, modeEx: Int? = null, callback: (() -> Unit)? = null
    ) {
        showSudGameLoading()
        // The full form carries every table setting to the callback, and its last flag is true.
        SudGameApi.checkUserInTable().subscribe(
            CheckUserInOtherSudGameTableCallback(this, gold, seatsNum, seatIndex, isSend, roomId, gameTableType, mode, chessNum, item, matchUser, matchRobot, modeEx, callback, true)
        )
    }

    @JvmOverloads
    fun createSudGameTable(
        gold: Int, seatsNum: Int, seatIndex: Int, isSend: Boolean, roomId: String, gameTableType: String, mode: Int,
        chessNum: Int, item: Int, matchUser: Boolean = false, matchRobot: Boolean = false, modeEx: Int? = null, isPlayAgain: Boolean = false
    ) {
        showSudGameLoading()
        // All table settings, isPlayAgain included, go to the server with loading shown.
        SudGameApi.createDominoRoom(gold, seatsNum, seatIndex, isSend, roomId, gameTableType, mode, chessNum, item, matchUser, matchRobot, modeEx, isPlayAgain)
            .subscribe(CreateSudGameTableCallback())
    }

    fun createSudGameSuccess(room: RespDominoJoinRoom) {
        // Closes the create dialog, stores the table and its seat copy, then joins the table's
        // game room.
        hideRoomCreateSudGameDialog()
        RoomDataCenter.getInstance().sudGameData = room
        // the table's seats as its answer has them (the creator's among them), until its game room's queue brings them
        RoomDataCenter.getInstance().sudGameSeatDetailMap = room.seatDetailMap?.let { LinkedHashMap(it) }
        // A missing sudTechRoomInfo gives a blank id, and joinSudGameRoom then does nothing.
        joinSudGameRoom("createSudGameSuccess", room.sudTechRoomInfo?.roomId ?: "")
    }

    fun jumpSudGameRoom(roomId: String) {
        // The screen may already be gone, in which case null is passed.
        com.bribemex.kisslive.navigate.Navigator.nav2JoinRoom(mContext?.get(), roomId)
    }

    fun showSudGameLoading() {
        showLoading()
    }

    fun hideSudGameLoading() {
        hideLoading()
    }

    fun hideRoomCreateSudGameDialog() {
        roomCreateSudGameDialog?.dismissAllowingStateLoss()
        roomCreateSudGameDialog = null
    }

    fun showCreateSudDialog(gameType: String?) {
        val fm = fragmentManager ?: return
        // A null game type opens the ludo form.
        roomCreateSudGameDialog = com.bribemex.kisslive.ui.widget.dialog.RoomCreateSudGameDialog(gameType ?: "ludo").also {
            it.show(fm, "RoomCreateSudGameDialog", mContext?.get())
        }
    }

    @JvmOverloads
    fun showFinishGameConfirmDialog(callback: (() -> Unit)? = null) {
        val activity = mContext?.get() ?: return
        // Confirm posts EventFinishGameConfirm, which closes the game create dialog and the web games that asked
        com.bribemex.kisslive.ui.activity.FinishGameConfirmDialog().showDialog(activity.supportFragmentManager, "FinishGameConfirmDialog") {
            // The table id is read when Confirm is pressed, not when the dialog opens; with none,
            // only the local game is released.
            val tableId = RoomDataCenter.getInstance().sudGameData?.tableId
            // The host and the room's admins (who are shown Close) close the table; a seated player who is neither quits her seat
            if (tableId.isNullOrBlank()) releaseSudGame("showFinishGameConfirmDialog")
            else if (!RoomDataCenter.getInstance().isRoomAdmin() && "1" == RoomDataCenter.getInstance().sudGameData?.userRole) com.bribemex.kisslive.ui.fragment.QuitSudGameAction()
            else sudGameRoomController?.closeSudGame(tableId)
            // The callback runs after whichever branch was taken.
            callback?.invoke()
        }
    }

    fun showGoldIsBackDialog() {
        val activity = mContext?.get() ?: return
        // Skipped for good once any non-blank value is stored under showGoldIsBackDialogTag.
        if (!(MMKVUtil.getInstance().decodePrimitive("showGoldIsBackDialogTag", String::class.java) as? String).isNullOrBlank()) return
        DialogProvider.showCommonDialog(activity.getString(R.string.domino_quit_dialog_title), activity.getString(R.string.domino_quit_dialog_content),
            activity.getString(R.string.confirm), activity.getString(R.string.cancel), null, null, GoldIsBackNoLongerCallback(), false)
            .show(activity.supportFragmentManager, "GoldIsBackDialog", activity)
    }

    // ---------------------------------------------------------------- dialogs and screens

    fun showLoading() {
        (mContext?.get() as? BaseActivity)?.showLoadingDialog()
    }

    /**
     * As with showLoading, this does nothing unless the screen is a BaseActivity.
     */
    fun hideLoading() {
        (mContext?.get() as? BaseActivity)?.dismissLoadingDialog()
    }

    /**
     * Closes the room's bottom dialogs (gift, emoji, input) as the room screen leaves the front.
     */
    fun hideNoDismissDialog(from: String) {
        DebugLog.e("HIHSKQFKBVJM", "hideNoDismissDialog --> from = $from")
        // Dismissed allowing state loss, since the screen may have saved its state as it leaves
        // the front; the references are cleared after dismissal.
        roomGiftDialog?.dismissAllowingStateLoss()
        roomGiftDialog = null
        hideEmojiDialog()
        roomMsgInputDialog?.dismissAllowingStateLoss()
        roomMsgInputDialog = null
    }

    fun hideEmojiDialog() {
        roomEmojiDialog?.dismissAllowingStateLoss()
        roomEmojiDialog = null
    }

    @JvmOverloads
    fun showGiftView(userId: String? = "", nickName: String? = "", headImg: String? = "") {
        val fm = fragmentManager ?: return
        RoomDataCenter.getInstance().giftDialogVisibility = true
        roomGiftDialog = RoomGiftDialog().also {
            // Null target fields are stored as blank strings.
            it.arguments = Bundle().apply {
                putString("USER_ID", userId ?: "")
                putString("NICK_NAME", nickName ?: "")
                putString("HEAD_IMG", headImg ?: "")
            }
            it.show(fm, "RoomGiftDialog", mContext?.get())
        }
    }

    fun showGiftRanking(giftId: String?) {
        val fm = fragmentManager ?: return
        // The gift id goes to the ranking dialog unchanged, null included.
        GiftRankingDialog().apply { arguments = Bundle().apply { putString("giftId", giftId) } }
            .show(fm, "GiftRankingDialog", mContext?.get())
    }

    @JvmOverloads
    fun showInput(at: String = "", atUserId: String = "") {
        // Mentions open the input without the ludo quick reply.
        showInputDialog(at, atUserId, false)
    }

    fun showInput(showLudoQuickReply: Boolean) {
        // Opens the input without a mention, with the quick reply as asked.
        showInputDialog("", "", showLudoQuickReply)
    }

    private fun showInputDialog(at: String, atUserId: String, showLudoQuickReply: Boolean) {
        val fm = fragmentManager ?: return
        roomMsgInputDialog = RoomMsgInputDialog().also {
            it.arguments = Bundle().apply {
                putString("at", at)
                putString("atUserId", atUserId)
                putBoolean("showLudoQuickReply", showLudoQuickReply)
            }
            it.show(fm, "RoomMsgInputDialog", mContext?.get())
        }
    }

    @JvmOverloads
    fun showRoomEmojiDialog(autoDismiss: Boolean = false, from: String = "") {
        val fm = fragmentManager ?: return
        roomEmojiDialog = RoomEmojiDialog().also {
            it.arguments = Bundle().apply {
                putBoolean("autoDismiss", autoDismiss)
                putString("from", from)
            }
            it.show(fm, "RoomEmojiDialog", mContext?.get())
        }
    }

    @JvmOverloads
    fun getUserInfo(userId: String, svipLevel: Int? = 0) {
        val fm = fragmentManager ?: return
        // A blank user id shows nothing.
        if (userId.isBlank()) return
        ProfileSVipDialog().apply { arguments = Bundle().apply { putString("USER_ID", userId) } }
            .show(fm, "ProfileSVipDialog", mContext?.get())
    }

    fun getUserInfo(userId: String, fromMessage: Boolean, svipLevel: Int?) {
        getUserInfo(userId, svipLevel)
    }

    @JvmOverloads
    fun showPayGold(from: String = "") {
        // Always opens the gold page.
        showPay(true)
    }

    @JvmOverloads
    fun showPayDiamond(isGold: Boolean = false) {
        // With the default, the diamond page opens.
        showPay(isGold)
    }

    /** The recharge screen (PayActivity loads the packages its dialog lists), back to the room once paid. */
    private fun showPay(isGold: Boolean) {
        com.bribemex.kisslive.navigate.Navigator.navToPayDiamond(mContext?.get(), true, isGold)
    }

    fun showGoldIsInsufficient(isGold: Boolean) {
        showPay(isGold)
    }

    /**
     * Asks before leaving the room; the back key asks the same.
     */
    @JvmOverloads
    fun showClose(fromBack: Boolean = false) {
        val fm = fragmentManager ?: return
        val activity = mContext?.get() ?: return
        // The beckoning tip replaces the close dialog only when beckoning is open, the user sits,
        // and its no-longer flag is not true; a missing flag counts as not set.
        if (RoomDataCenter.getInstance().beckoningIsOpen() && RoomDataCenter.getInstance().isMeOnSeat &&
            MMKVUtil.getInstance().decodePrimitive("leave_room_beckoning_clear_tip_single", Boolean::class.java) != true) {
            DialogProvider.showCommonDialog(activity.getString(R.string.leave_room_beckoning_clear_tip), activity.getString(R.string.confirm),
                activity.getString(R.string.cancel), ClickCloseConfirmCallback(), ClickCloseCancelCallback(), ClickCloseNoLongerCallback(), false)
                .show(fm, "leave_room_beckoning_clear_tip", activity)
            // The tip's callbacks decide what happens next; the close dialog is not shown on this
            // path.
            return
        }
        // The close dialog gets closeCallback for minimise and close.
        RoomCloseDialog().also { it.callback = closeCallback }.show(fm, "RoomCloseDialog", mContext?.get())
    }

    /**
     * Minimise keeps the room; close leaves it, first offering a listener who does not follow the
     * room's owner to follow on the way out (unless they asked not to be reminded).
     */
    private val closeCallback = object : RoomCloseDialog.Callback {
        override fun minimize() = minimizeRoom()

        override fun close() {
            val info = RoomDataCenter.getInstance().roomInfo
            val fm = fragmentManager
            // The follow offer is skipped for the owner, for a room already followed (isAttention
            // "1"), when the no-longer flag is true, or with no fragment manager; the room is then
            // left at once.
            if (fm != null && !RoomDataCenter.getInstance().isRoomCreator() && info?.isAttention != "1" &&
                MMKVUtil.getInstance().decodePrimitive("room_exit_follow_hide", Boolean::class.java) != true) {
                com.bribemex.kisslive.ui.widget.dialog.RoomExitFollowDialog().show(fm, "exit_follow", mContext?.get())
            } else {
                exitRoom()
            }
        }
    }

    fun showReport(userId: String) {
        AppApi.getReportReasonList().subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespReportReason>() {
            override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespReportReason?) {
                val fm = fragmentManager ?: return
                // The reasons and the target user are written to MMKV under RoomReportDialog's own
                // keys before it opens; a null list is stored as an empty one.
                MMKVUtil.getInstance().encodePrimitive(RoomReportDialog.listDataTag, com.bribemex.kisslive.util.toJson(data?.activityList ?: emptyList<String>()))
                MMKVUtil.getInstance().encodePrimitive(RoomReportDialog.toUserIdTag, userId)
                roomReportDialog = RoomReportDialog().also {
                    // The report dialog is kept in roomReportDialog, and its dismiss listener gets
                    // this controller.
                    it.setOnDismissListener(ReportDismissListener(this@RoomController))
                    it.show(fm, "RoomReportDialog")
                }
            }

            override fun onApiError(code: Int, message: String?, data: Any?) = message.toast()

            override fun onNetError(message: String?) = R.string.net_error.toast()
        })
    }

    fun showLuckyStarDialog(entity: com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity) {
        // The reward entity and this controller go to the shower.
        LuckyStarRewardDialogShower(entity, this).show()
    }

    /**
     * The party pop-up of the on-seat task: its minutes are kept for startOnSeatTaskCountdown and,
     * while the task is on, its rewards show three seconds later with the invitation to take a seat.
     */
    fun loopDialogShow(data: com.bribemex.kisslive.net.bean.resp.RespRoomOtherData) {
        // The minutes are stored even when the task is off, so startOnSeatTaskCountdown still
        // reads them.
        MMKVUtil.getInstance().encodePrimitive(com.bribemex.kisslive.util.onSeatTaskLimitTag, data.continuousMicTaskMinutes)
        val rewards = data.continuousMicTaskRewardList
        // No dialog when the switch is off or there are no rewards.
        if (!data.continuousMicTaskSwitch || rewards.isNullOrEmpty()) return
        val activity = mContext?.get() ?: return
        activity.lifecycleScope.launch {
            // The three-second wait runs in the screen's scope, so closing the screen cancels it.
            kotlinx.coroutines.delay(3000)
            val args = Bundle()
            args.putString("isOnSeatGuide", "1")
            args.putString("onSeatTaskLimit", data.continuousMicTaskMinutes.toString())
            showDialog(com.bribemex.kisslive.ui.widget.dialog.GetTaskRewardDialog(com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity(taskRewardList = rewards)), "GetTaskRewardDialog", args)
        }
    }

    private fun showFilter(options: ArrayList<String>, listener: com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog.OnSelectListener) {
        // The options go in under "data".
        showDialog(com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog().apply { setListener(listener) }, "CommonFilterDialog",
            Bundle().apply { putStringArrayList("data", options) })
    }

    fun tryShowSelectImage() {
        val activity = mContext?.get() ?: return
        // Camera first, gallery second; the listener gets the screen and this controller.
        showFilter(arrayListOf(activity.getString(R.string.camera), activity.getString(R.string.gallery)), ShowSelectImageListener(activity, this))
    }

    fun showClearMsgListDialog() {
        val activity = mContext?.get() ?: return
        val meOnly = activity.getString(R.string.clear_message_only_me)
        val everyone = activity.getString(R.string.clear_message_everyone)
        // Admins get both choices, others only the own-only choice; the listener gets both labels
        // to tell which was picked.
        showFilter(if (RoomDataCenter.getInstance().isRoomAdmin()) arrayListOf(meOnly, everyone) else arrayListOf(meOnly), ClearMessageSelectListener(meOnly, everyone))
    }

    /**
     * Set by loadHornPriceInfo; buyHorn does nothing until a price has arrived.
     */
    private var hornPrice: com.bribemex.kisslive.net.bean.resp.RespHornPrice? = null

    fun buyHorn() {
        val price = hornPrice ?: return
        RoomApi.buyHorn(price.price, price.num).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {
                // After a purchase the user's gold is fetched again.
                UserApi.updateUserGold().subscribe(UpdateGoldSubscriber())
            }

            override fun onApiError(code: Int, message: String?, data: Any?) = message.toast()

            override fun onNetError(message: String?) = R.string.net_error.toast()
        })
    }

    /**
     * Asks the horn's price, then whether to buy it.
     */
    fun loadHornPriceInfo() {
        RoomApi.getHornPrice().subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespHornPrice>() {
            override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespHornPrice?) {
                val activity = mContext?.get() ?: return
                // A null answer keeps the old price and shows no dialog.
                hornPrice = data ?: return
                DialogProvider.showCommonDialog(activity.getString(R.string.horn_buy_tip, data.price, data.num), activity.getString(R.string.confirm),
                    activity.getString(R.string.cancel), HornBuyConfirmCallback(), HornBuyCancelCallback())
                    .show(activity.supportFragmentManager, "HornBuyDialog", activity)
            }

            override fun onApiError(code: Int, message: String?, data: Any?) = message.toast()

            override fun onNetError(message: String?) = R.string.net_error.toast()
        })
    }

    // ---------------------------------------------------------------- room dialogs

    var ludoDialog: com.bribemex.kisslive.ui.widget.dialog.LudoDialog? = null
    private var roomInfoDialog: com.bribemex.kisslive.ui.widget.dialog.RoomInfoDialog? = null
    private var yomiWebDialog: com.bribemex.kisslive.game.yomi.YomiWebDialog? = null

    fun getRoomWebDialog(): com.bribemex.kisslive.ui.widget.dialog.BaseDialogFragment? = roomWebDialog

    /**
     * Shared helper for most dialogs: args replace the dialog's arguments only when given, and
     * without a fragment manager nothing opens.
     */
    private fun showDialog(dialog: com.bribemex.kisslive.ui.widget.dialog.BaseDialogFragment, tag: String, args: Bundle? = null) {
        val fm = fragmentManager ?: return
        if (args != null) dialog.arguments = args
        dialog.show(fm, tag, mContext?.get())
    }

    @JvmOverloads
    fun showLudo(playing: Boolean = false) {
        // Only one ludo dialog at a time: a call while one is added does nothing.
        if (ludoDialog?.isAdded == true) return
        ludoDialog = com.bribemex.kisslive.ui.widget.dialog.LudoDialog().also { showDialog(it, "LudoDialog") }
    }

    fun hideLudo() {
        // Dismissed allowing state loss, and the reference is cleared for the next showLudo.
        ludoDialog?.dismissAllowingStateLoss()
        ludoDialog = null
    }

    fun showLudoCreate() = showDialog(com.bribemex.kisslive.ui.widget.dialog.LudoCreateDialog(), "LudoCreateDialog")

    fun showLudoRule() {
        // Rule, ranking and result go through the open ludo dialog, and do nothing when there is
        // none.
        ludoDialog?.showRule()
    }

    fun showLudoRanking() {
        ludoDialog?.showRanking()
    }

    fun showLudoFinish(rank: List<com.bribemex.kisslive.model.UserEntity>?) {
        ludoDialog?.showResult(rank)
    }

    fun showLudoInvite() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomInviteDialog(), "RoomInviteDialog", Bundle().apply { putBoolean("ludo", true) })

    suspend fun tryShowMyMovableChessSelectable(isInMyRound: Boolean) = com.bribemex.kisslive.ui.view.MovableChessHighlighter(isInMyRound).run()

    fun tryShowKickUser(userId: String) {
        val activity = mContext?.get() ?: return
        // Only admins get the kick choice, and never for themselves.
        if (!RoomDataCenter.getInstance().isRoomAdmin() || userId == UserAccountProvider.instance().userId) return
        val res = activity.resources
        com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog().apply {
            arguments = Bundle().apply { putStringArrayList("data", arrayListOf(res.getString(R.string.ludo_kick))) }
            setListener(KickUserSelectListener(res, this@RoomController, userId))
        }.show(activity.supportFragmentManager, "ludo_kick", activity)
    }

    fun ludoKickOffRoom(userId: String) {
        // Errors go to LudoKickOffRoomToaster; success does nothing more.
        com.bribemex.kisslive.util.request({ com.bribemex.kisslive.room.control.ludoKickOffRoom(userId) }, {}, LudoKickOffRoomToaster)
    }

    @JvmOverloads
    fun showWebDialog(url: String, ratio: String?, type: String? = null, isGame: Boolean = false) {
        // A blank URL opens nothing.
        if (url.isBlank()) return
        // Any open web dialog is dismissed before the new one is created.
        roomWebDialog?.dismissAllowingStateLoss()
        roomWebDialog = com.bribemex.kisslive.ui.widget.dialog.WebDialog().also {
            // The reference is cleared when this dialog goes, so getRoomWebDialog returns null
            // afterwards.
            it.setOnDismissListener { roomWebDialog = null }
            showDialog(it, "WebDialog", Bundle().apply {
                putString("HTML_URL", url)
                putString("HTML_RATIO", ratio ?: "")
                putString("HTML_TAB", type ?: "")
                putBoolean("HTML_IS_TRUE_GAME", isGame)
            })
        }
    }

    fun getHkysGameUrl(identity: String, type: String, ratio: String, fullScreen: Boolean) {
        showLoading()
        // Loading is hidden on every outcome.
        AppApi.getHkysGameUrl(identity, type, RoomDataCenter.getInstance().roomId, fullScreen)
            .subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespHkysToken>() {
                override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespHkysToken?) {
                    hideLoading()
                    // Without a game URL nothing opens.
                    val url = data?.gameUrl ?: return
                    showWebDialog(url, ratio, null, true)
                    // Marked as loading after the web dialog is asked to open.
                    RoomDataCenter.getInstance().setHkysLoading(true)
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    hideLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    hideLoading()
                    R.string.net_error.toast()
                }
            })
    }

    fun showBaiShunWebDialog(gameId: Long, ratio: String) {
        // Only the game id goes to the dialog.
        showDialog(com.bribemex.kisslive.ui.activity.BaiShunWebDialog(), "BaiShunWebDialog",
            Bundle().apply { putLong(com.bribemex.kisslive.ui.activity.BaiShunWebDialog.gameIdTag, gameId) })
    }

    fun showYomiGameDialog(identity: String?, fullScreen: Boolean, ratio: String?) {
        // Any open game dialog is dismissed first, and null id or ratio become blank strings.
        yomiWebDialog?.dismissAllowingStateLoss()
        yomiWebDialog = com.bribemex.kisslive.game.yomi.YomiWebDialog().also {
            it.gameId = identity ?: ""
            it.isFullScreen = fullScreen
            it.ratio = ratio ?: ""
            it.setOnDismissListener { yomiWebDialog = null }
            showDialog(it, "YomiWebDialog")
        }
    }

    fun showSingleRedPacketDialog(from: String, entity: com.bribemex.kisslive.model.RedEnvelopesEntity) {
        DebugLog.e("HIHSKQFKBVJM", "showSingleRedPacketDialog --> from = $from")
        // The red packet entity is handed to the dialog as its data source.
        showDialog(com.bribemex.kisslive.room.redpacketv2.dialog.SingleRedPacketDialogV2().apply { dataSource = entity }, "SingleRedPacketDialogV2")
    }

    fun showMultipleRedPacketDialog() = showDialog(com.bribemex.kisslive.room.redpacketv2.dialog.MultipleRedPacketDialogV2(), "MultipleRedPacketDialogV2")

    fun showSendRedPacketDialog() = showDialog(com.bribemex.kisslive.room.redpacketv2.dialog.VCRSendRedPacketDialogV2(), "VCRSendRedPacketDialogV2")

    fun showRedPacketWinnerListDialog(redEnvelopesId: String) =
        showDialog(com.bribemex.kisslive.room.redpacketv2.dialog.RedPacketWinnerListDialog().apply { redPacketId = redEnvelopesId }, "RedPacketWinnerListDialog")

    fun showRedEnvelopesRank() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RedEnvelopesRankDialog(), "RedEnvelopesRankDialog")

    fun showRoomPwdSetting() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomSettingPwdInputDialog(), "RoomSettingPwdInputDialog")

    fun showRoomMessageDialog() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomMessageDialog(), "RoomMessageDialog")

    fun showRoomInfoDialog() {
        // Kept so dismissInfoDialog can close it.
        roomInfoDialog = com.bribemex.kisslive.ui.widget.dialog.RoomInfoDialog().also { showDialog(it, "RoomInfoDialog") }
    }

    fun dismissInfoDialog() {
        roomInfoDialog?.dismissAllowingStateLoss()
        roomInfoDialog = null
    }

    fun showRoomAdminManage() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomAdminManageDialog(), "RoomAdminManageDialog")

    @JvmOverloads
    fun showMessage(userId: String = "") =
        showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomP2PMessageDialog(), "RoomP2PMessageDialog", Bundle().apply { putString("account", userId) })

    fun showShield(userId: String, shieldStatus: Boolean) {
        val me = UserAccountProvider.instance().userId
        showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomShieldDialog(), "RoomShieldDialog", Bundle().apply {
            // Both keys are prefixed with the signed-in user's id; for example, user 42 gives
            // "42userId" and "42shieldStatus".
            putString(me + "userId", userId)
            putBoolean(me + "shieldStatus", shieldStatus)
        })
    }

    fun showSeatInvite(seatNum: String) =
        showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomSeatInviteDialog(), "RoomSeatInviteDialog", Bundle().apply { putString("seatNum", seatNum) })

    fun showRoomUser() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomUserDialogV2(), "RoomUserDialogV2")

    fun showRoomContribute() = showDialog(com.bribemex.kisslive.room.ranking_list.RoomContributeDialog(), "RoomContributeDialog")

    fun showRoomThemeListDialog() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomThemeListDialogV2(), "RoomThemeListDialogV2")

    fun showRoomPlayingGameDialog() {
        // Kept in roomPlayingGameDialog, which other code can read.
        roomPlayingGameDialog = com.bribemex.kisslive.ui.widget.dialog.RoomPlayingGameDialog().also { showDialog(it, "RoomPlayingGameDialog") }
    }

    fun showRoomBeckoningManage() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomBeckoningManagerDialog(), "RoomBeckoningManagerDialog")

    fun showBeckoning() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomBeckoningDialog(), "RoomBeckoningDialog")

    fun showRoomBackgroundSettingDialogForOnlyCreator() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomBackgroundDialogV3(), "RoomBackgroundDialogV3")

    fun showRoomBackgroundSettingDialogForOnlyAdmin() = showDialog(com.bribemex.kisslive.ui.widget.dialog.CreatorRoomBackgroundDialog(), "CreatorRoomBackgroundDialog")

    fun showRoomAtmosphereSoundDialog() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomAdminAtmosphereSoundDialog(), "RoomAdminAtmosphereSoundDialog")

    fun showRoomAnnouncementSend(content: String) =
        showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomAnnouncementDialog(), "RoomAnnouncementDialog", Bundle().apply {
            putBoolean("isSend", true)
            putString("content", content)
        })

    fun showKickoutListDialog() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomKickoutListDialog(), "RoomKickoutListDialog")

    /** The join dialog shows the club's title, member count and perks, fetched before it opens. */
    fun showJoinClub() {
        ChatRoomApi.getRoomClubJoinInfo(RoomDataCenter.getInstance().roomId).subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespJoinRoomClubInfo?>() {
            override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespJoinRoomClubInfo?) {
                // The club info, null included, is stored for the dialog before it opens; errors
                // open nothing.
                com.bribemex.kisslive.navigate.NativeDataHolder.saveData("JoinRoomClubDialogData", data)
                showDialog(com.bribemex.kisslive.ui.widget.dialog.JoinRoomClubDialog(), "JoinRoomClubDialog")
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                message.toast()
            }

            override fun onNetError(message: String?) {
                R.string.net_error.toast()
            }
        })
    }

    fun showInviteOnlineCircleMembersDialog() = showDialog(com.bribemex.kisslive.ui.widget.dialog.InviteOnlineRoomCircleMembersDialog(), "InviteOnlineRoomCircleMembersDialog")

    fun showConfig() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomConfigDialog(), "RoomConfigDialog")

    fun showApplyMicListDialog() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomApplySeatListDialog(), "RoomApplySeatListDialog")

    fun showTurnoffSoundAnimDialog() = showDialog(com.bribemex.kisslive.room.turn_off_sound_anim.RoomTurnoffSoundAnimDialog(), "RoomTurnoffSoundAnimDialog")

    fun showStartPK() = showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomPKPickModeDialog(), "RoomPKPickModeDialog")

    fun showBurstSettlementDialog(burstGoldsGains: Long, goldNotEnough: Boolean) {
        val dialog = com.bribemex.kisslive.ui.widget.dialog.RoomBurstSettlementDialog
        showDialog(com.bribemex.kisslive.ui.widget.dialog.RoomBurstSettlementDialog(), "RoomBurstSettlementDialog", Bundle().apply {
            // The gains and the not-enough flag go in under the dialog's own keys.
            putLong(dialog.goldsNumFlag, burstGoldsGains)
            putBoolean(dialog.showGoldNotEnoughFlag, goldNotEnough)
        })
    }

    /**
     * A seat invitation sent to the signed-in user: the answer goes back to the server.
     */
    fun showInviteMic(attachment: com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteMicAttachment) {
        showDialog(com.bribemex.kisslive.ui.widget.dialog.ChatRoomSeatBeInvitedDialog().apply {
            listener = object : com.bribemex.kisslive.ui.widget.dialog.ChatRoomSeatBeInvitedDialog.MicInviteListener {
                override fun onClick(flag: Boolean) {
                    // The user's choice is sent with the invitation id.
                    ChatRoomApi.feedbackSeatInvite(attachment.invitationId, flag).subscribe(ReplyMicInviteSubscriber())
                }
            }
        }, "ChatRoomSeatBeInvitedDialog", Bundle().apply { putString("nickName", attachment.nickName) })
    }

    fun showPermissionDialog(code: Int, msg: String) {
        val activity = mContext?.get() ?: return
        DebugLog.e("HIHSKQFKBVJM", "showPermissionDialog --> code = $code")
        // The server message is shown with confirm and cancel callbacks; code is only logged.
        DialogProvider.showCommonDialog(msg, activity.getString(R.string.confirm), activity.getString(R.string.cancel), PermissionConfirmCallback(), PermissionCancelCallback())
            .show(activity.supportFragmentManager, "PermissionDialog", activity)
    }

    fun leaveSeatClearBeckoningTip(confirm: CommonDialog.ConfirmCallback, cancel: CommonDialog.CancelCallback, noLonger: CommonDialog.NoLongerCallback) {
        val activity = mContext?.get() ?: return
        // The caller supplies all three callbacks for the leave-seat tip.
        DialogProvider.showCommonDialog(activity.getString(R.string.leave_seat_beckoning_clear_tip), activity.getString(R.string.confirm),
            activity.getString(R.string.cancel), confirm, cancel, noLonger, false)
            .show(activity.supportFragmentManager, "leave_seat_beckoning_clear_tip", activity)
    }

    // ---------------------------------------------------------------- animations queued for the room's anim view

    fun showRocket(from: String, attachment: com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment) {
        DebugLog.e("HIHSKQFKBVJM", "showRocket --> from = $from")
        // Animations are only queued here; RoomDataQueueCenter holds them for the room's anim
        // view.
        RoomDataQueueCenter.getInstance().putRocketAnim(attachment)
    }

    fun showGiftRainAnim(attachment: com.bribemex.kisslive.nim.chatroom.module.RoomGiftRainAnimAttachment) {
        RoomDataQueueCenter.getInstance().putGiftRainAnim(attachment)
    }

    fun showBurstGoldReachesTheStandardView(nickName: String, goldsGain: Long) {
        // The gain is queued as a string with the nickname.
        RoomDataQueueCenter.getInstance().putBurstGoldsGainView(com.bribemex.kisslive.nim.chatroom.module.BurstGoldsGainsViewEntity(nickName, goldsGain.toString()))
    }

    fun showBurstGiftAnimView(attachment: com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment, isMine: Boolean) {
        // The user's own bursts and other users' bursts go to separate queues.
        if (isMine) RoomDataQueueCenter.getInstance().putBurstGiftMineAnim(attachment)
        else RoomDataQueueCenter.getInstance().putBurstGiftOtherUserAnim(attachment)
    }

    // ---------------------------------------------------------------- wheel, treasure box, PK settings, props

    fun openRoomWheel(price: Int, player: Int, alsoJoin: Boolean) {
        // Loading is shown; JoinRoomWheelSubscriber gets true for opening and joining, and false
        // for starting.
        showLoading()
        ChatRoomApi.openRoomWheel(RoomDataCenter.getInstance().roomId, price, player, alsoJoin).subscribe(JoinRoomWheelSubscriber(true, this))
    }

    fun joinRoomWheel(canJoinGame: Boolean) {
        // When the user may not join, nothing happens.
        if (!canJoinGame) return
        showLoading()
        ChatRoomApi.joinRoomWheel(RoomDataCenter.getInstance().roomId).subscribe(JoinRoomWheelSubscriber(true, this))
    }

    fun startRoomWheel() {
        ChatRoomApi.startRoomWheel(RoomDataCenter.getInstance().roomId).subscribe(JoinRoomWheelSubscriber(false, this))
    }

    fun closeRoomWheel() {
        ChatRoomApi.closeRoomWheel(RoomDataCenter.getInstance().roomId).subscribe(CloseRoomWheelCallback())
    }

    fun getTreasureBoxInfo(id: String, onSuccess: (com.bribemex.kisslive.net.bean.resp.RespGetTreasureBoxInfo?) -> Unit) {
        com.bribemex.kisslive.net.apis.UserExtendApi.getTreasureBoxInfo(id).subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespGetTreasureBoxInfo>() {
            override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespGetTreasureBoxInfo?) {
                // The answer, null included, goes to onSuccess.
                onSuccess.invoke(data)
            }

            override fun onApiError(code: Int, message: String?, data: Any?) = message.toast()

            override fun onNetError(message: String?) = R.string.net_error.toast()
        })
    }

    fun openTreasureBox(id: String, onSuccess: () -> Unit, onFailed: () -> Unit) {
        com.bribemex.kisslive.net.apis.UserExtendApi.getTreasureBox(id, RoomDataCenter.getInstance().roomId).subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespGetTreasureBox>() {
            override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespGetTreasureBox?) {
                onSuccess.invoke()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                // onFailed runs after the toast on either failure, so the caller can undo its
                // change.
                message.toast()
                onFailed()
            }

            override fun onNetError(message: String?) {
                R.string.net_error.toast()
                onFailed()
            }
        })
    }

    /**
     * Whether the room hears the other room in a PK; a refused change calls onFailed so the
     * switch goes back.
     */
    fun updatePkIsAllowHear(isAllowHear: Boolean, onFailed: () -> Unit) {
        val roomId = RoomDataCenter.getInstance().roomId ?: return
        // The invite setting is read from MMKV per user (1 when unset) and sent back with the
        // change, so only hearing changes.
        val isInvite = MMKVUtil.getInstance().decodePrimitive("pkR2RIsInvite" + UserAccountProvider.instance().userId, Int::class.java) as? Int ?: 1
        com.bribemex.kisslive.net.apis.PkApi.updatePkSetting(roomId, isInvite, if (isAllowHear) 1 else 0)
            .subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespUpdateR2RPkSettingEntity>() {
                override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespUpdateR2RPkSettingEntity?) {
                    // Success applies the setting locally: allowing hearing removes the shield,
                    // refusing adds it.
                    if (isAllowHear) removeAudioShield("") else addAudioShield("")
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    onFailed()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    onFailed()
                }
            })
    }

    fun declinePkInvite(inviteId: String, fromRoomId: String, fromUserId: String) {
        // A missing room id is sent as a blank string.
        com.bribemex.kisslive.net.apis.PkApi.declineInvite(inviteId, fromRoomId, RoomDataCenter.getInstance().roomId ?: "", fromUserId)
            .subscribe(JoinR2RPkSubscriber())
    }

    fun buyPrivateProp(propId: String) {
        ChatRoomApi.buyRoomPrivate(RoomDataCenter.getInstance().roomId, propId).subscribe(object : DefaultSubscriber<com.bribemex.kisslive.net.bean.resp.RespBuyRoomPrivate>() {
            override fun onSuccess(data: com.bribemex.kisslive.net.bean.resp.RespBuyRoomPrivate?) {
                R.string.successfully.toast()
                updateGold()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) = message.toast()

            override fun onNetError(message: String?) = R.string.net_error.toast()
        })
    }

    /**
     * Someone off the seats asks to play a room sound: they ask for a seat first.
     */
    fun sendPushMicLinkNotify(seatNum: Int?) {
        // Only a seat application at the given seat is sent; no sound plays here.
        applyToAudioLink(seatNum)
    }

    /**
     * Sets one of the theme's random backgrounds as the room background.
     */
    fun randomWallpaper() {
        val roomId = RoomDataCenter.getInstance().roomId ?: return
        // A missing theme id is sent blank; with no stored room, nothing is sent.
        com.elnedex.yuebaobao.net.apis.RoomThemeApi.randomWallpaper(RoomDataCenter.getInstance().roomThemeId ?: "", roomId).subscribe(JoinR2RPkSubscriber())
    }

    /**
     * The on-seat task: the main screen counts the minutes while the signed-in user sits.
     */
    fun startOnSeatTaskCountdown() {
        // Minutes stored by loopDialogShow, or 15 when none are stored.
        val minute = MMKVUtil.getInstance().decodePrimitive(com.bribemex.kisslive.util.onSeatTaskLimitTag, Int::class.java) as? Int ?: 15
        // The event carries whether the user sits right now.
        EventBus.getDefault().post(com.bribemex.kisslive.eventbus.EventOnSeatTask(RoomDataCenter.getInstance().isMeOnSeat, minute))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // an open report started the picker: the picture is for it
        roomReportDialog?.let { return it.onActivityResult(requestCode, resultCode, data) }
        // Past an open report, only successful results go on.
        if (resultCode != Activity.RESULT_OK) return
        // Camera results use tempCameraFile, gallery results the returned URI; without one,
        // nothing happens.
        val uri = (if (requestCode == com.bribemex.kisslive.model.Code.REQUEST_TAKE_PHOTO) tempCameraFile else data?.data) ?: return
        val roomId = RoomDataCenter.getInstance().roomId ?: return
        // Returns when the screen or the file path is gone.
        val message = V2TIMManager.getMessageManager().createImageMessage(com.bribemex.kisslive.nim.common.util.media.ImageUtil.uriToFile(mContext?.get() ?: return, uri)?.path ?: return)
        // The image message is written to local storage for the group roomId as sent by the
        // signed-in user.
        V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(message, roomId, UserAccountProvider.instance().userId, SendMessageValueCallback(""))
    }
}
