/*
 * Room-owner controller. It joins the Agora audio channel after chat-room entry succeeds, and asks
 * the backend to close the room on exit. Joining needs an Agora UID from the account provider.
 * When the UID is blank, it schedules a token reset and re-login request instead, counted by
 * mCurrentTimes against mRetryMaxTimes. Exiting is refused with a dialog while a wheel queue is
 * active, but the forced exit skips that check.
 */
package com.bribemex.kisslive.room.control

import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventReLogin
import com.bribemex.kisslive.net.NetInfoProvider
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.roomQueueTimeOutCache
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchMainDelay
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import org.greenrobot.eventbus.EventBus

/**
 * The constructor is private and the instance is created lazily, so the retry counter is shared by
 * every caller of instance or getInstance.
 */
class RoomCreatorController private constructor() : RoomController() {
    companion object {
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RoomCreatorController() }

        @JvmStatic
        fun getInstance() = instance
    }

    // 当前次数
    private var mCurrentTimes = 0

    // 重试的最大限制次数
    private var mRetryMaxTimes = 3

    override fun enterAgoraAudioRoom() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomCreatorController.enterAgoraAudioRoom --> ")
        super.enterAgoraAudioRoom()
        val uid = UserAccountProvider.instance().getAgoraUID()
        // A blank UID means the channel can't be joined yet, so the method only schedules a
        // re-login and returns without touching the Agora engine.
        if (uid.isNullOrBlank()) {
            // 重试机制
            if (mCurrentTimes < mRetryMaxTimes) {
                // The counter is raised when the delayed block runs, not when it is scheduled.
                // With no context or lifecycleScope, nothing is posted and the counter doesn't
                // move. Once it reaches 3, a blank UID does nothing further.
                RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchMainDelay({
                    mCurrentTimes++
                    // 清除登陆的token
                    NetInfoProvider.setHttpToken("")
                    // 触发重新登录
                    EventBus.getDefault()
                        .post(EventReLogin().apply { task = Constants.ReLoginTask.enterAgora })
                }, roomQueueTimeOutCache)
            }
        } else {
            // The catch also covers uid.toInt(), so a non-numeric UID or one beyond Int range,
            // such as "3000000000", skips the join and only prints a stack trace, with no retry.
            try {
                with(RoomDataCenter.instance) {
                    val token = channelToken
                    // The token and the channel id must both be non-blank. Otherwise the method
                    // returns quietly and the engine is neither configured nor joined.
                    if (!token.isNullOrBlank()) {
                        val channel = channelId
                        if (!channel.isNullOrBlank()) {
                            if (!uid.isNullOrBlank()) {
                                // The engine is configured before joinChannel, so the join uses
                                // the current isAgoraRTC setting.
                                RoomAgoraController.instance.configEngine(
                                    "【房主】加入频道前调用",
                                    isAgoraRTC,
                                    2
                                )
                                // 进入agora语音房间
                                RoomAgoraController.instance.joinChannel(
                                    channelToken ?: "",
                                    channelId ?: "",
                                    uid.toInt()
                                )
                            }
                        }
                    }
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }

    /**
     * 尝试退出房间，如果还有排队用户或者排队游戏在进行中，则弹窗不允许关闭房间
     */
    override fun exitRoom() {
        val queueEntity = RoomDataCenter.instance.gameWheelQueueEntity
        // Example: wheelStatus 1 with two queued users blocks the exit, but wheelStatus 1 with an
        // empty or null user list lets it proceed.
        if (queueEntity?.wheelStatus == 1
            && queueEntity.userList?.isNotEmpty() == true
        ) {
            DialogProvider.showCommonDialogEverywhere(
                mContext?.get()?.resources?.getString(R.string.room_wheel_close_room_tip),
                mContext?.get()?.resources?.getString(R.string.confirm),
                null,
                null,
                null,
                null,
                false
            )
            // Returning here skips both the close-room request and super.exitRoom, so the room
            // stays open after the dialog.
            return
        }
        // Status 2 blocks the exit whatever the user list holds.
        if (queueEntity?.wheelStatus == 2
        ) {
            DialogProvider.showCommonDialogEverywhere(
                mContext?.get()?.resources?.getString(R.string.room_wheel_close_room_tip_2),
                mContext?.get()?.resources?.getString(R.string.confirm),
                null,
                null,
                null,
                null,
                false
            )
            return
        }

        // 请求后台关闭房间接口
        leaveRoomByApi()

        // 正常流程执行退出
        super.exitRoom()
    }

    /**
     * 房主解散房间
     */
    override fun exitRoomForce() {
        // 请求后台关闭房间接口
        leaveRoomByApi()

        // Unlike exitRoom, the wheel queue is not checked, so the close request is sent even while
        // a queue is active.
        super.exitRoomForce()
    }

    /**
     * Sends the close request for the current roomId. Every outcome is only logged, so callers
     * never learn whether the backend closed the room.
     */
    fun leaveRoomByApi() {
        val roomId = RoomDataCenter.instance.roomId
        DebugLog.e("SUSQIQNERNDN", "调用【chatRoom/closeChatRoom】接口 --> roomId = $roomId begin")
        ChatRoomApi.closeChatRoom(roomId).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                DebugLog.e(
                    "SUSQIQNERNDN",
                    "调用【chatRoom/closeChatRoom】接口 --> roomId = $roomId onApiError : code = $code , message = $message"
                )
            }

            override fun onNetError(message: String?) {
                DebugLog.e(
                    "SUSQIQNERNDN",
                    "调用【chatRoom/closeChatRoom】接口 --> roomId = $roomId onNetError : message = $message"
                )
            }

            override fun onSuccess(data: Any?) {
                DebugLog.e("SUSQIQNERNDN", "调用【chatRoom/closeChatRoom】接口 --> roomId = $roomId onSuccess")
            }
        })
    }

    /**
     * The parent's entry handling runs first, so the Agora join only starts after chat-room entry
     * has been processed.
     */
    override fun onEnterSuccess(data: EnterChatRoomResultData?) {
        super.onEnterSuccess(data)
        // 进入agora语音房间
        enterAgoraAudioRoom()
    }
}
