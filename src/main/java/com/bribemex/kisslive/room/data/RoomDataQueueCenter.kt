/*
 * Buffers live-room events (chat messages, entry and mount animations, gifts, streamers, rockets,
 * rains, wheel stages and burst-gift effects) in per-kind concurrent queues held by one shared
 * instance, and notifies listeners registered on RoomDataObserver when something arrives. Most put
 * methods offer to a queue and ping a listener, which then pulls items with the matching take
 * method; a few only forward to listeners without queueing. Many puts are dropped unless
 * RoomDataCenter.noSudGameShowAnim is set, and some are also dropped while a background room task
 * is flagged. Chat messages pass through tempMessageQueue, where a coroutine from
 * startPutMessageDelay waits 200 ms, drains a batch and appends it to roomMessageList on the main
 * thread via handleRoomMsg. Burst-gift attachments are instead emitted by their own coroutines,
 * one every 300 ms, and releaseData and releaseQueueData empty the queues and cancel these jobs.
 */
package com.bribemex.kisslive.room.data

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.MagicGiftEntity
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment
import com.bribemex.kisslive.nim.chatroom.module.BurstGoldsGainsViewEntity
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainAttachment
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelStageAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomGiftRainAnimAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.util.checkUserIsInShieldList
import com.bribemex.kisslive.util.getLuckyBoxConfig
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil

import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so every caller shares the single lazily created instance and
 * therefore the same queues and jobs.
 */
class RoomDataQueueCenter private constructor() {

    companion object {
        /**
         * The getter is renamed to instance() for Java callers, and getInstance gives Java a
         * static entry point to the same object.
         */
        @get:JvmName("instance")
        val instance: RoomDataQueueCenter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RoomDataQueueCenter()
        }

        @JvmStatic
        fun getInstance() = instance
    }

    private val handler = Handler(Looper.getMainLooper())

    // 房间消息列表
    internal val tempMessageQueue = ConcurrentLinkedQueue<RoomMsg>()
    /**
     * startPutMessageDelay fills this list on the main thread through handleRoomMsg, using batches
     * drained from tempMessageQueue; replace trims it once it passes 300 entries, and its indices
     * are what onMsgChangeAdd reports.
     */
    val roomMessageList = ArrayList<RoomMsg>()

    // 用户进房和礼物队列
    private val userInAnimQueue = ConcurrentLinkedQueue<RoomUser>()
    /**
     * Filled only by putRoomUserIn: each admitted user goes into exactly one of the sVip, nobility
     * or theme queues, and may also go into userInAnimQueue when a mount animation applies.
     */
    private val nobilityInAnimQueue = ConcurrentLinkedQueue<RoomUser>()
    private val sVipInAnimQueue = ConcurrentLinkedQueue<RoomUser>()
    private val userInThemeQueue = ConcurrentLinkedQueue<RoomUser>()
    /**
     * Each of these is filled by its put method and emptied one item at a time by the matching
     * take method. ConcurrentLinkedQueue lets puts and takes run on different threads.
     */
    private val giftQueue = ConcurrentLinkedQueue<RoomMsg>()
    private val magicGiftQueue = ConcurrentLinkedQueue<MagicGiftEntity>()
    private val streamerQueue = ConcurrentLinkedQueue<RoomStreamerAttachment>()
    private val gameWheelStageQueue = ConcurrentLinkedQueue<GameWheelStageAttachment>()

    //爆率 金币收益
    val burstGoldsGainViewQueue = ConcurrentLinkedQueue<BurstGoldsGainsViewEntity>()
    /**
     * These two have no take methods; the coroutines started by startBurstOtherQueueJob and
     * startBurstMineQueueJob drain them.
     */
    private val burstGiftAnimViewOtherQueue = ConcurrentLinkedQueue<BurstGiftAnimAttachment>()
    private val burstGiftAnimViewMineQueue = ConcurrentLinkedQueue<BurstGiftAnimAttachment>()

    // 撒红包队列
    val redEnvelopeRainQueue = ConcurrentLinkedQueue<ChatRedEnvelopeRainAttachment>()

    // 火箭动画队列
    private val rocketAnimQueue = ConcurrentLinkedQueue<RoomRocketAttachment>()

    // 礼物雨动画队列
    private val giftRainAnimQueue = ConcurrentLinkedQueue<RoomGiftRainAnimAttachment>()

    /**
     * The one coroutine that drains tempMessageQueue; startPutMessageDelay launches a new one only
     * when this is null or no longer active.
     */
    private var messageDelayViewJob: Job? = null

    /**
     * Handles of the burst-gift drain coroutines; releaseQueueData cancels both and sets them to
     * null.
     */
    var jobBurstGiftOtherQueue: Job? = null

    var jobBurstGiftMineQueue: Job? = null

    /**
     * Sends onMsgClear to each room-message listener; when roomMsgListener is null nothing is
     * sent.
     */
    private fun clearRoomMsgList() {
        RoomDataObserver.instance.roomMsgListener?.apply {
            this.forEach {
                it.onMsgClear()
            }
        }
    }

    /**
     * start is read before replace changes roomMessageList, so on the append path listeners learn
     * where the batch begins: with 120 items and a batch of 5 they get onMsgChangeAdd(120, 5). On
     * the trim path the old indices no longer hold, so onMsgChangeReplace is sent instead.
     * roomMsgIntuitiveListener receives the raw batch either way.
     */
    internal fun handleRoomMsg(messages: ArrayList<RoomMsg>) {
        DebugLog.e("HJVAYVMIPWHK", "_")
        DebugLog.e("HJVAYVMIPWHK", "handleRoomMsg -->")

        val start = roomMessageList.size
        val newSize = messages.size
        val replace: Boolean = replace(messages)

        RoomDataObserver.instance.roomMsgListener?.apply {
            this.forEach {
                if (replace) {
                    it.onMsgChangeReplace()
                } else {
                    it.onMsgChangeAdd(start, newSize)
                }
            }
        }

        RoomDataObserver.instance.roomMsgIntuitiveListener.forEach {
            it.onMsgAdd(messages)
        }
    }

    /**
     * The size test uses the count before the batch is added, so the list can pass 300 (300 plus a
     * batch of 50 stays at 350) and is only cut on the next call. When cut, the first 200 entries
     * go: from 350 items, indices 200 to 349 remain (150 items), then the batch is appended.
     * Returns whether the cut happened.
     */
    private fun replace(list: ArrayList<RoomMsg>):Boolean {
        var replace = false
        // 数据超过 300 条时，移除前 200 条
        val size = roomMessageList.size
        if (size > 300) {
            replace = true
            val tempList = ArrayList<RoomMsg>()
            for (p in 200 until  size) {
                tempList.add(roomMessageList[p])
            }
            tempList.addAll(list)
            roomMessageList.clear()
            roomMessageList.addAll(tempList)
        } else {
            roomMessageList.addAll(list)
        }
        return replace
    }

    /**
     * This notifies listeners through onMsgClear, but it does not cancel messageDelayViewJob, so a
     * batch that job has already polled can still be delivered afterwards.
     */
    @Synchronized
    fun clearMessageList() {
        roomMessageList.clear()
        tempMessageQueue.clear()
        clearRoomMsgList()
    }

    /**
     * A null attachment is ignored. Otherwise the item is queued and the mine drain coroutine is
     * started if it is not already running; no game-state check applies here.
     */
    fun putBurstGiftMineAnim(attachment: BurstGiftAnimAttachment?) {
        if (attachment != null) {
            burstGiftAnimViewMineQueue.offer(attachment)
            startBurstMineQueueJob()
        }
    }

    fun putBurstGiftOtherUserAnim(attachment: BurstGiftAnimAttachment?) {
        if (attachment != null) {
            burstGiftAnimViewOtherQueue.offer(attachment)
            startBurstOtherQueueJob()
        }
    }

    /**
     * When noSudGameShowAnim is false the entity is dropped; otherwise it is queued and listeners
     * are told to fetch it with takeBurstGoldsGainView.
     */
    fun putBurstGoldsGainView(burstGoldsGainsViewEntity: BurstGoldsGainsViewEntity) {
        // 游戏状态： 全屏 （爆率金币收益）
        val dataCenter = RoomDataCenter.instance
        if (dataCenter.noSudGameShowAnim) {
            burstGoldsGainViewQueue.offer(burstGoldsGainsViewEntity)
            RoomDataObserver.instance.topAnimListener.forEach {
                it.showBurstGoldReachesTheStandardView()
            }
        }
    }

    /**
     * Nothing is queued here: listeners receive the message directly, and only while
     * noSudGameShowAnim is set.
     */
    fun putComboGiftStreamer(chatRoomMessage: RoomMsg) {
        // 游戏状态：全屏 （连击效果显示）
        if (RoomDataCenter.instance.noSudGameShowAnim) {
            RoomDataObserver.instance.topAnimListener.forEach {
                it.onComboGiftStreamerReceive(chatRoomMessage)
            }
        }
    }

    /**
     * While a background room task is flagged, the stages already waiting and the incoming one are
     * all discarded, so only stages received after the flag clears reach the listener.
     */
    fun putGameWheelStage(attachment: GameWheelStageAttachment) {
        // 切后台暂停
        if (CommonInfoProvider.hasRoomInBackTask) {
            gameWheelStageQueue.clear()
            return
        }
        gameWheelStageQueue.offer(attachment)
        RoomDataObserver.instance.roomGameWheelListener?.receiveStageMessage()
    }

    /**
     * from is only logged. The game-state check runs first and the background check second; a
     * message rejected by either one is lost, not deferred.
     */
    fun putGiftAnim(from: String, chatRoomMessage: RoomMsg) {
        DebugLog.e("AUHILKCVNTSM", "_")
        DebugLog.e("AUHILKCVNTSM", "putGiftAnim --> from = $from ")

        // 游戏状态： 全屏 （礼物动画）
        val dataCenter = RoomDataCenter.instance
        if (dataCenter.noSudGameShowAnim) {
            //切后台暂停
            if (CommonInfoProvider.hasRoomInBackTask) {
                return
            }
            giftQueue.offer(chatRoomMessage)
            RoomDataObserver.instance.topAnimListener.forEach {
                it.onGiftReceive()
            }
        }
    }

    /**
     * The call is dropped when the attachment is null or when noSudGameShowAnim is false.
     */
    fun putGiftRainAnim(attachment: RoomGiftRainAnimAttachment?) {
        // 游戏状态： 全屏 （礼物雨动画）
        val dataCenter = RoomDataCenter.instance
        if (dataCenter.noSudGameShowAnim && attachment != null) {
            giftRainAnimQueue.offer(attachment)
            RoomDataObserver.instance.topAnimListener.forEach {
                it.showGiftRainAnimView()
            }
        }
    }

    /**
     * Forwarded straight to listeners, not queued, and only while noSudGameShowAnim is set.
     */
    fun putGiftStreamer(chatRoomMessage: RoomMsg) {
        // 游戏状态： 全屏 （礼物数量，动效）
        if (RoomDataCenter.instance.noSudGameShowAnim) {
            RoomDataObserver.instance.topAnimListener.forEach {
                it.onStreamerGiftReceive(chatRoomMessage)
            }
        }
    }

    fun putMagicGiftAnim(magicEntity: MagicGiftEntity) {
        // 游戏状态： 全屏 （魔法礼物动画）
        val dataCenter = RoomDataCenter.instance
        if (dataCenter.noSudGameShowAnim) {
            // 只有开着的时候 才加入队列
            magicGiftQueue.offer(magicEntity)
            RoomDataObserver.instance.topAnimListener.forEach {
                it.onMagicGiftReceive()
            }
        }
    }

    /**
     * redEnvelopeRainQueue is public, so consumers can read it directly as well as through
     * takeRedEnvelopeRain.
     */
    fun putRedEnvelopeRain(attachment: ChatRedEnvelopeRainAttachment) {
        // 游戏状态： 全屏 （红包雨）
        val dataCenter = RoomDataCenter.instance
        if (dataCenter.noSudGameShowAnim) {
            redEnvelopeRainQueue.offer(attachment)
            RoomDataObserver.instance.topAnimListener.forEach {
                it.onRedEnvelopeRainReceive()
            }
        }
    }

    /**
     * 将一个火箭动画插入播放队列
     */
    fun putRocketAnim(attachment: RoomRocketAttachment) {
        // The logged flag is the negation of noSudGameShowAnim: it prints true exactly when the
        // rocket below will be dropped.
        DebugLog.e("SPDMKFUOIHCU", "_")
        val instance = RoomDataCenter.instance
        DebugLog.e(
            "SPDMKFUOIHCU",
            "putRocketAnim (将一个火箭动画插入播放队列) --> 房间是否处于【全屏游戏状态】 = ${!instance.noSudGameShowAnim}"
        )

        // 游戏状态：全屏 （火箭动画需要关闭）
        if (instance.noSudGameShowAnim) {
            rocketAnimQueue.offer(attachment)
            RoomDataObserver.instance.topAnimListener.forEach {
                it.onRocketAnimReceive()
            }
        }
    }

    /**
     * The drain job is checked before the message is offered; startPutMessageDelay itself skips
     * launching while a job is active, so both branches leave at most one drain running, and its
     * 200 ms wait gives this offer time to join the batch. A null msg only runs this check, which
     * the drain job's finally block relies on.
     */
    fun putRoomMessage(msg: RoomMsg?) {
        val isEmpty = tempMessageQueue.isEmpty()
        if (isEmpty) {
            startPutMessageDelay("putRoomMessage : tempMessageQueue.isEmpty")
        } else {
            // 不为空
            val messageDelayViewJob = messageDelayViewJob
            if (messageDelayViewJob == null || !messageDelayViewJob.isActive) {
                startPutMessageDelay("putRoomMessage : messageDelayViewJob is null or not active")
            }
        }

        if (msg != null) {
            // Type 2 messages are kept only if their EmojiAttachment carries a non-empty
            // resultMore, with a null resultMore counted as size 0. Every kept message must also
            // pass the shield check; a null sender is passed to it as an empty string.
            if (msg.itemType == 2) {
                val attachment = msg.attachment
                val resultMore = (attachment as EmojiAttachment).resultMore
                if ((resultMore?.size ?: 0) > 0) {
                    if (!checkUserIsInShieldList(msg.fromAccount ?: "")) {
                        tempMessageQueue.offer(msg)
                    }
                }
            } else {
                if (!checkUserIsInShieldList(msg.fromAccount ?: "")) {
                    tempMessageQueue.offer(msg)
                }
            }
        }

        // For a null msg every itemType and role comparison is false, so no barrage is sent on the
        // restart-only path.
        val instance = RoomDataCenter.instance
        // 弹幕：barrageLevel 大于 0 时，只展示房主或管理员发送的这两类消息
        if (instance.barrageLevel>0
            && (msg?.itemType == 4||msg?.itemType == 2)
            && (msg?.role == RoomUser.RoleType.CREATOR.value || msg?.role == RoomUser.RoleType.ADMIN.value)) {
            RoomDataObserver.instance.topAnimListener.forEach {
                it.addBarrage(msg)
            }
        }
    }

    /**
     * Uses the same job check as putRoomMessage, but the whole list is added without the emoji or
     * shield filters and without barrage handling.
     */
    fun putRoomMessageList(messages: List<RoomMsg>) {
        val isEmpty = tempMessageQueue.isEmpty()
        if (isEmpty) {
            startPutMessageDelay("putRoomMessageList : tempMessageQueue.isEmpty")
        } else {
            // 不为空
            val messageDelayViewJob = messageDelayViewJob
            if (messageDelayViewJob == null || !messageDelayViewJob.isActive) {
                startPutMessageDelay("putRoomMessageList : messageDelayViewJob is null or not active")
            }
        }
        tempMessageQueue.addAll(messages)
    }

    /**
     * 放入一个飘屏动画
     */
    fun putRoomStreamer(from: String, attachment: RoomStreamerAttachment) {
        // from is only logged; the streamer is queued only while noSudGameShowAnim is set, and the
        // queue's new length is logged after the offer.
        DebugLog.e("LGMUZJFJCFUV", "_")
        DebugLog.e("LGMUZJFJCFUV", "_")

        val instance = RoomDataCenter.instance
        DebugLog.e(
            "LGMUZJFJCFUV",
            "putRoomStreamer --> from = $from , 房间是否处于【全屏游戏状态】 = ${!instance.noSudGameShowAnim}"
        )

        // 游戏状态： 全屏 （飘屏动画）
        if (instance.noSudGameShowAnim) {
            streamerQueue.offer(attachment)

            DebugLog.e(
                "LGMUZJFJCFUV",
                "飘屏动画等待队列最新长度 = ${streamerQueue.size}"
            )
            RoomDataObserver.instance.topAnimListener.forEach {
                it.onStreamerReceive()
            }
        }
    }

    /**
     * The user is skipped completely while isHkysLoading is set or when invisibilityJoin holds any
     * non-blank text. Otherwise two separate steps run, an optional mount animation and exactly
     * one entry animation, so one user can land in two queues.
     */
    fun putRoomUserIn(user: RoomUser) {
        DebugLog.e("KXDDPAXOLOMZ", "_")
        val dataCenter = RoomDataCenter.instance
        DebugLog.e(
            "KXDDPAXOLOMZ",
            "putRoomUserIn --> isHkysLoading = ${dataCenter.isHkysLoading} , invisibilityJoin = ${user.invisibilityJoin}"
        )

        if (dataCenter.isHkysLoading || !user.invisibilityJoin.isNullOrBlank()) {
            DebugLog.e("KXDDPAXOLOMZ", "用户需要 【隐身进房】-->")

        } else {

            DebugLog.e(
                "KXDDPAXOLOMZ",
                "用户不需要 【隐身进房】--> mountLimit = ${dataCenter.config?.mountLimit}"
            )

            // A null config also passes this test, because null is not equal to "1". The mount
            // animation then also needs a non-empty mountId, fast mode off, and both showAnim and
            // noSudGameShowAnim set.
            if (dataCenter.config?.mountLimit != "1") {
                DebugLog.e("RZAPYUEDDFOT", "【聚会模式】开启 座驾动画 -->")

                // 座驾动画
                if (!TextUtils.isEmpty(user.mountId)) {
                    if (UserAccountProvider.instance().isFastMode) {
                        // 当前处于极速模式
                    } else {
                        if (dataCenter.showAnim && dataCenter.noSudGameShowAnim) {
                            DebugLog.e("RZAPYUEDDFOT", "_")
                            DebugLog.e("RZAPYUEDDFOT", "收到一个座驾动画 -->")
                            userInAnimQueue.offer(user)
                            RoomDataObserver.instance.topAnimListener.forEach {
                                it.onRoomUserInAnim()
                            }
                        }
                    }
                }
            }else {
                DebugLog.e("RZAPYUEDDFOT", "【聚会模式】关闭 座驾动画 -->")
            }

            // 进房动画
            when {
                // Checked in priority order: a positive svipLevel wins over nobility, which wins
                // over the plain theme, so a user with both enters only the sVip queue. Unlike the
                // mount step, none of these branches check noSudGameShowAnim.
                user.svipLevel > 0 -> {
                    // sVip 用户
                    sVipInAnimQueue.offer(user)
                    RoomDataObserver.instance.topAnimListener.forEach {
                        it.onSVipInAnim()
                    }
                    return
                }
                user.nobility > 0 -> {
                    // 是贵族
                    nobilityInAnimQueue.offer(user)
                    RoomDataObserver.instance.topAnimListener.forEach {
                        it.onNobilityInAnim()
                    }
                    return
                }
                else -> {
                    // 普通用户
                    userInThemeQueue.offer(user)
                    RoomDataObserver.instance.topAnimListener.forEach {
                        it.onRoomUserInTheme()
                    }
                }
            }

        }
    }

    /**
     * Forwarded to seat listeners directly, with no queue and no game-state check.
     */
    fun putSeatEmoji(msg: RoomMsg) {
        RoomDataObserver.instance.seatDataListener.forEach {
            it.playEmoji(msg)
        }
    }

    /**
     * 释放所有数据
     */
    fun releaseData() {
        // Cancels the message drain job before clearing the message list and queue, then empties
        // every animation queue; unlike clearMessageList, no onMsgClear is sent.
        DebugLog.e("WXEDJCTKOFDM", "_")
        DebugLog.e("WXEDJCTKOFDM", "RoomDataQueueCenter.releaseData --> 用户退出房间")

        messageDelayViewJob?.cancel()
        roomMessageList.clear()
        tempMessageQueue.clear()
        releaseQueueData("RoomDataQueueCenter.releaseData (用户退出房间)")
    }

    /**
     * Empties every animation queue and cancels both burst drain jobs, nulling them so the next
     * burst put launches fresh ones. The chat message list, tempMessageQueue and
     * messageDelayViewJob are left as they are.
     */
    fun releaseQueueData(from: String) {
        userInAnimQueue.clear()
        nobilityInAnimQueue.clear()
        sVipInAnimQueue.clear()
        userInThemeQueue.clear()
        giftQueue.clear()
        magicGiftQueue.clear()
        redEnvelopeRainQueue.clear()
        streamerQueue.clear()
        gameWheelStageQueue.clear()
        burstGoldsGainViewQueue.clear()

        burstGiftAnimViewOtherQueue.clear()
        burstGiftAnimViewMineQueue.clear()

        jobBurstGiftOtherQueue?.cancel()
        jobBurstGiftOtherQueue = null

        jobBurstGiftMineQueue?.cancel()
        jobBurstGiftMineQueue = null

        rocketAnimQueue.clear()
        giftRainAnimQueue.clear()
    }

    @Synchronized
    fun startBurstMineQueueJob() {
        val isActive = jobBurstGiftMineQueue?.isActive
        if (isActive != true) {
            val mContext = RoomDataCenter.instance.controller.mContext?.get()
            val scope = mContext?.lifecycleScope
            jobBurstGiftMineQueue = scope?.let { activityScope ->
                CoroutinesUtil.launchIO(activityScope) {
                    // The coroutine walks the queue with its weakly consistent iterator, waits 300
                    // ms per item, removes it and shows it on the main thread, then takes a fresh
                    // iterator to pick up items offered meanwhile. Three queued items therefore
                    // appear at about 300, 600 and 900 ms, and the job ends once a fresh pass
                    // finds nothing.
                    var iterator = burstGiftAnimViewMineQueue.iterator()
                    // 队列为空时结束任务
                    if (!iterator.hasNext()) {
                        // An empty queue at start makes the job drop its own handle, so the next
                        // put launches a new one.
                        jobBurstGiftMineQueue?.cancel()
                        jobBurstGiftMineQueue = null
                        return@launchIO
                    }
                    while (iterator.hasNext()) {
                    iterator.forEach continueFor@{
                        if (it == null) {
                            return@continueFor
                        }
                        delay(300)
                        burstGiftAnimViewMineQueue.remove(it)//先移除数据，防止死循环
                        withContext(Dispatchers.Main) {
                            RoomDataObserver.instance.topAnimListener.forEach { i ->
                                i.showBurstGiftAnimView(it)
                            }
                        }
                    }
                    iterator = burstGiftAnimViewMineQueue.iterator()
                    }
                }
            }
        }
    }

    /**
     * Returns at once when no context is available. Otherwise startBurstMineQueueJob is scheduled
     * through launchMainDelay after the lucky-box settlement time, which falls back to 3000 when
     * the config or its field is null.
     */
    fun startBurstMineQueueJobDelay(){
        val mContext = RoomDataCenter.instance.controller.mContext?.get() ?: return
        val scope = mContext.lifecycleScope
        // 获取结算时长
        val mInteractionDelay = getLuckyBoxConfig()?.burstGiftSettlementDownTime ?: 3000L
        CoroutinesUtil.launchMainDelay(scope, {
            startBurstMineQueueJob()
            cancel()
        }, mInteractionDelay)
    }

    /**
     * Drains burstGiftAnimViewOtherQueue the same way as the mine variant, but the relaunch test
     * differs: a new job starts only when the handle is null or the job has completed, so a job
     * that is cancelling but not yet complete still blocks a relaunch.
     */
    @Synchronized
    fun startBurstOtherQueueJob() {
        val isActive = jobBurstGiftOtherQueue?.isCompleted
        if (isActive != false) {
            val mContext = RoomDataCenter.instance.controller.mContext?.get()
            val scope = mContext?.lifecycleScope
            jobBurstGiftOtherQueue = scope?.let { activityScope ->
                CoroutinesUtil.launchIO(activityScope) {
                    var iterator = burstGiftAnimViewOtherQueue.iterator()
                    // 队列为空时结束任务
                    if (!iterator.hasNext()) {
                        jobBurstGiftOtherQueue?.cancel()
                        jobBurstGiftOtherQueue = null
                        return@launchIO
                    }
                    while (iterator.hasNext()) {
                    iterator.forEach continueFor@{
                        if (it == null) {
                            return@continueFor
                        }
                        delay(300)
                        burstGiftAnimViewOtherQueue.remove(it)//先移除数据，防止死循环
                        withContext(Dispatchers.Main) {
                            RoomDataObserver.instance.topAnimListener.forEach { i ->
                                i.showBurstGiftAnimView(it)
                            }
                        }
                    }
                    iterator = burstGiftAnimViewOtherQueue.iterator()
                    }
                }
            }
        }
    }

    /**
     * Same scheduling as startBurstMineQueueJobDelay, applied to the other-user queue.
     */
    fun startBurstOtherQueueJobDelay(){
        val mContext = RoomDataCenter.instance.controller.mContext?.get() ?: return
        val scope = mContext.lifecycleScope
        val luckyBoxConfig = getLuckyBoxConfig()
        // 获取结算时长
        val mInteractionDelay = luckyBoxConfig?.burstGiftSettlementDownTime ?: 3000L
        CoroutinesUtil.launchMainDelay(scope, {
            startBurstOtherQueueJob()
            cancel()
        }, mInteractionDelay)
    }
    /**
     * 处理房间消息列表的数据
     */
    @Synchronized
    fun startPutMessageDelay(from: String) {
        // from is only logged. This is reached from the put methods and from the drain job's own
        // finally block, and @Synchronized keeps two such callers from both seeing no active job
        // and launching two drains.
        DebugLog.e("WXEDJCTKOFDM", "_")
        DebugLog.e("WXEDJCTKOFDM", "_")
        DebugLog.e("WXEDJCTKOFDM", "_")
        val dataCenter = RoomDataCenter.instance
        DebugLog.e(
            "WXEDJCTKOFDM",
            "startPutMessageDelay --> from = $from , roomId = ${dataCenter.roomId}"
        )

        val messageDelayViewJob = messageDelayViewJob
        if (messageDelayViewJob == null || !messageDelayViewJob.isActive) {
            // roomId is captured at launch; the batch is delivered only if the room id still
            // matches on the main thread, so messages buffered for one room are dropped after a
            // switch.
            val roomId = dataCenter.roomId
            this.messageDelayViewJob = dataCenter.controller.mContext?.get()?.lifecycleScope?.let {
                CoroutinesUtil.launchIO(it) job@{

                    DebugLog.e("WXEDJCTKOFDM", "_")
                    DebugLog.e(
                        "WXEDJCTKOFDM",
                        "Job执行块 (开始阻塞 200 毫秒) --> from = $from , roomId = $roomId"
                    )
                    try {
                        // The wait lets messages that arrive in a burst collect into one batch, so
                        // listeners get one change notification instead of one per message.
                        delay(200)
                        DebugLog.e(
                            "WXEDJCTKOFDM",
                            "Job执行块 (阻塞 200 毫秒 完成) --> from = $from , roomId = $roomId"
                        )

                        // 协程已被取消时不再处理消息
                        if (isActive) {
                            val messageList = ArrayList<RoomMsg>()

                            // The loop bound is the queue size when the loop starts. The index
                            // check runs after each add, so a batch holds at most 102 messages:
                            // with 150 queued, polls at i = 0 to 101 are kept and the other 48 are
                            // cleared. A null poll from a queue emptied meanwhile is skipped
                            // without adding.
                            for (i in 0 until tempMessageQueue.size) {
                                val msg = tempMessageQueue.poll() ?: continue
                                messageList.add(msg)
                                if (i > 100) {
                                    // 超过 100 条时丢弃队列中剩余的消息
                                    tempMessageQueue.clear()
                                    break
                                }
                            }

                            if (messageList.isNotEmpty()) {
                                // handleRoomMsg, and so every change to roomMessageList, runs on
                                // the main thread here.
                                withContext(Dispatchers.Main) {
                                    if (roomId == RoomDataCenter.instance.roomId) {
                                        // 同一个房间id，继续执行
                                        DebugLog.e(
                                            "WXEDJCTKOFDM",
                                            "Job执行完成, 回到主线程 --> 用户没有切换房间 -->"
                                        )
                                        handleRoomMsg(messageList)
                                    } else {
                                        // 已经切换房间，直接返回
                                        DebugLog.e(
                                            "WXEDJCTKOFDM",
                                            "Job执行完成, 回到主线程 --> 用户已经切换房间, 直接返回 !!!"
                                        )
                                    }
                                }
                            }
                        } else {
                            DebugLog.e("WXEDJCTKOFDM", "Job已经被cancel, 直接返回 !!!")
                        }

                    } catch (e: Exception) {
                        // A CancellationException from delay or withContext is also an Exception,
                        // so a cancelled job ends up here and only logs.
                        DebugLog.e(
                            "WXEDJCTKOFDM",
                            "Job执行块 --> exception : e = ${e.message} , tempMessageQueue.size = ${tempMessageQueue.size}"
                        )

                    } finally {
                        DebugLog.e("WXEDJCTKOFDM", "Job执行块 --> finally : isActive = $isActive")
                        // The job cancels itself so isActive reads false before the restart below.
                        // Otherwise putRoomMessage would still see this job as active, skip
                        // launching, and messages that arrived during the batch would wait for the
                        // next put.
                        if (isActive) {
                            this.cancel()
                        }

                        if (!tempMessageQueue.isEmpty()) {
                            putRoomMessage(null)//传入null以重新启动消息任务
                        }
                    }
                }
            }

            DebugLog.e("WXEDJCTKOFDM", "启动新的 Job -->")
            // Job.start does nothing for a job that has already started, and the field is null
            // when no context was available, so this call only matters if launchIO returns a
            // lazily started job.
            this@RoomDataQueueCenter.messageDelayViewJob?.start()
        } else {
            DebugLog.e("WXEDJCTKOFDM", "messageDelayViewJob not null and is active")
        }
    }

    /**
     * Each take method removes and returns the head of its queue, or null when the queue is empty.
     */
    @Synchronized
    fun takeNobilityInAnimMsg(): RoomUser? {
        return nobilityInAnimQueue.poll()
    }

    @Synchronized
    fun takeSVipInAnimMsg(): RoomUser? {
        return sVipInAnimQueue.poll()
    }

    @Synchronized
    fun takeUserInAnimMsg(): RoomUser? {
        return userInAnimQueue.poll()
    }

    @Synchronized
    fun takeUserInThemeMsg(): RoomUser? {
        return userInThemeQueue.poll()
    }

    /**
     * Empties the mine queue but does not touch its drain job; a running job stops once a fresh
     * pass finds the queue empty.
     */
    fun clearBurstGiftMineAnim(){
        burstGiftAnimViewMineQueue.clear()
    }

    /**
     * Only the magic gift queue is cleared; any gift already taken by a listener is unaffected.
     */
    fun clearMagicGiftQueue(){
        magicGiftQueue.clear()
    }

    fun takeBurstGoldsGainView(): BurstGoldsGainsViewEntity? {
        return burstGoldsGainViewQueue.poll()
    }

    fun takeGameWheelStage(): GameWheelStageAttachment? {
        return gameWheelStageQueue.poll()
    }

    fun takeGiftMsg(): RoomMsg? {
        return giftQueue.poll()
    }

    fun takeGiftRainAnim(): RoomGiftRainAnimAttachment? {
        return giftRainAnimQueue.poll()
    }

    fun takeMagicGift(): MagicGiftEntity? {
        return magicGiftQueue.poll()
    }

    fun takeRedEnvelopeRain(): ChatRedEnvelopeRainAttachment? {
        return redEnvelopeRainQueue.poll()
    }

    fun takeRocketAnim(): RoomRocketAttachment? {
        return rocketAnimQueue.poll()
    }

    /**
     * Returns null when no streamer is waiting, including after releaseQueueData or when puts were
     * dropped because noSudGameShowAnim was false.
     */
    fun takeStreamer(): RoomStreamerAttachment? {
        return streamerQueue.poll()
    }
}
