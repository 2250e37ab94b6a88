/*
 * Drives a non-owner's session in a multi-person audio room on top of RoomController. After the
 * chat room is entered it joins the Agora audio channel, and on exit it reports leaving to the
 * server. If the Agora UID is missing, it schedules a delayed re-login through EventBus while the
 * retry count is below its limit. That count is reset when the room is exited.
 */
package com.bribemex.kisslive.room.control

import androidx.lifecycle.lifecycleScope

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventReLogin
import com.bribemex.kisslive.net.NetInfoProvider
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.roomQueueTimeOutCache
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData

import org.greenrobot.eventbus.EventBus

/**
 * 控制房间内多人音频相关功能
 */
class RoomAudienceController private constructor() : RoomController() {
    /**
     * Counts re-login attempts made because the Agora UID was missing. It is reset when the room is
     * exited.
     */
    private var mCurrentTimes = 0 // 已重新进入的次数
    /**
     * A re-login is scheduled only while mCurrentTimes is below this limit. With 3, once three
     * delayed attempts have run, a missing UID schedules nothing more until the room is exited.
     */
    private var mRetryMaxTimes = 3 // 进入超时后重新进入的最大次数

    // 调用接口离开聊天室
    private fun leaveRoomByApi() {
        // The room id is captured here so the callback log lines show the id used for this
        // request.
        val roomId = RoomDataCenter.instance.roomId
        DebugLog.e(
            "SUSQIQNERNDN",
            "调用【chatRoom/outChatRoom】接口 --> roomId = " + roomId + "{RoomDataCenter.instance.roomId} begin"
        )
        // The request is not awaited, and its failures are only logged. The exit methods call
        // super right after it regardless of the outcome.
        ChatRoomApi.leaveChatRoom(RoomDataCenter.instance.roomId)
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    DebugLog.e(
                        "SUSQIQNERNDN",
                        "调用【chatRoom/outChatRoom】接口 --> roomId = $roomId onApiError : code = $code , message = $message"
                    )
                }

                override fun onNetError(message: String?) {
                    DebugLog.e(
                        "SUSQIQNERNDN",
                        "调用【chatRoom/outChatRoom】接口 --> roomId = $roomId onNetError : message = $message"
                    )
                }

                override fun onSuccess(data: Any?) {
                    DebugLog.e("SUSQIQNERNDN", "调用【chatRoom/outChatRoom】接口 --> roomId = $roomId onSuccess")
                }
            })
    }

    // 进入声网音频房间
    override fun enterAgoraAudioRoom() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomAudienceController.enterAgoraAudioRoom --> ")
        super.enterAgoraAudioRoom()
        val agoraUid = UserAccountProvider.instance().agoraUID
        if (agoraUid == null || agoraUid.isBlank()) {
            if (mCurrentTimes < mRetryMaxTimes) {
                // If the controller's context reference is null or cleared, no retry is scheduled
                // and the method simply returns.
                RoomDataCenter.instance.getController().mContext?.get()
                    ?.let {
                        CoroutinesUtil.launchMainDelay(it.lifecycleScope, {
                            // The counter grows when the delayed block runs, not when it is
                            // scheduled.
                            mCurrentTimes++
                            NetInfoProvider.setHttpToken("")
                            // The HTTP token is cleared first, then a re-login event tagged with
                            // the enterAgora task is posted after a delay of
                            // roomQueueTimeOutCache.
                            EventBus.getDefault().post(EventReLogin().apply {
                                task = Constants.ReLoginTask.enterAgora
                            })
                        }, roomQueueTimeOutCache)
                    }
            }
            return
        }
        try {
            // If the token or channel id is null or blank, the join is skipped silently and no
            // retry is made.
            if (RoomDataCenter.instance.channelToken != null &&
                RoomDataCenter.instance.channelToken!!.isNotBlank() &&
                RoomDataCenter.instance.channelId != null &&
                RoomDataCenter.instance.channelId!!.isNotBlank() &&
                agoraUid.isNotBlank()
            ) {
                RoomAgoraController.instance.configEngine(
                    "【非房主】加入频道前调用",
                    RoomDataCenter.instance.isAgoraRTC,
                    2
                )
                // toInt throws NumberFormatException for a non-numeric UID; the catch below only
                // prints the trace, so the channel is not joined.
                RoomAgoraController.instance.joinChannel(
                    RoomDataCenter.instance.channelToken ?: "",
                    RoomDataCenter.instance.channelId ?: "",
                    agoraUid.toInt()
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun exitRoom() {
        leaveRoomByApi()
        super.exitRoom()
    }

    override fun exitRoomForce() {
        leaveRoomByApi()
        super.exitRoomForce()
    }

    // exitRoom and exitRoomForce end here too.
    override fun exitRoomWithoutApi() {
        // Resets the re-login count so the next room visit gets the full number of retries.
        mCurrentTimes = 0
        super.exitRoomWithoutApi()
    }

    override fun onEnterSuccess(data: EnterChatRoomResultData?) {
        // The parent's success handling runs before the Agora join.
        super.onEnterSuccess(data)
        // 进入声网频道
        enterAgoraAudioRoom()
    }

    companion object {
        /**
         * Lazy creation with a lock builds a single shared instance; getInstance exposes it to
         * Java callers.
         */
        @get:JvmName("instance")
        val instance: RoomAudienceController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RoomAudienceController()
        }

        @JvmStatic
        fun getInstance() = instance
    }
}
