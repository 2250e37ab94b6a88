/*
 * Keeps one shared copy of a chat room's video-hall state: the current video model (mode status,
 * version, video id, playing status, start position) and a set of playlist videos. State arrives
 * from three places: room entry through inChatRoomSuccess, ChatRoomApi responses (set mode, play
 * list, play info), and chat-room signalling attachments handled by the receive methods. Signals
 * about mode or playback are applied only when their version is newer than the local one. Admin
 * actions change local state first and then call the server. Changes are announced through
 * EventBus events and the room controller's showVideoRoomLayout, while a main-looper handler runs
 * delayed work that release cancels.
 */
package com.bribemex.kisslive.room.video_room

import com.bribemex.kisslive.util.toast
import android.os.Handler
import android.os.Looper

import cn.dranovel.other.utils.SimpleRetryDelayTimeManage
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.bean.resp.RespChatRoomVideoGetPlayInfo
import com.bribemex.kisslive.net.bean.resp.RespChatRoomVideoList
import com.bribemex.kisslive.net.bean.resp.VideoModel
import com.bribemex.kisslive.net.bean.resp.VideoRoomModel
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeAddDelVideoAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeOnOffAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeVideoPlayStatusChangedAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.video_room.dialog.RoomVideoListDialog
import com.bribemex.kisslive.room.video_room.event.EventVCRVideoModeSyncDataSuccess
import com.bribemex.kisslive.room.video_room.event.EventVCRVideoPlayListRequestSuccess
import com.bribemex.kisslive.room.video_room.event.EventVCRVideoPlayingStatusChanged
import com.bribemex.kisslive.room.video_room.event.EventVideoPlayListChanged
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.setSudGameType
import com.bribemex.kisslive.util.toJson

import org.greenrobot.eventbus.EventBus

import io.reactivex.disposables.Disposable

/**
 * A single process-wide instance, so every field below is shared by all callers; release is what
 * resets it when the room state must start over.
 */
object VCRVideoModeManage {
    private const val TAG = "QKMZOMDUUOXX"

    /**
     * 主线程Handler
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Each field holds the in-flight request of one endpoint. Starting a new request disposes the
     * previous one first, so only the latest response of each kind is handled. release disposes
     * all three.
     */
    private var requestSetVideoModeDisposable: Disposable? = null
    private var requestGetPlayInfoDisposable: Disposable? = null
    private var requestVideoPlayListDisposable: Disposable? = null

    /**
     * Mode status 1 means open and playing status 1 means playing. The start position is in
     * seconds, as controlVideoPlayStatus stores the player progress there. inChatRoomSuccess,
     * syncData and release replace this object, while the other methods change its fields in
     * place.
     */
    var videoRoomPlayingVideo: VideoRoomModel = VideoRoomModel()

    /**
     * Because this is a set, duplicates and contains/add/removeAll results depend on VideoModel
     * equality. Display order is not kept here and comes from getSortedVideoPlayList.
     */
    var videoPlayList: MutableSet<VideoModel> = mutableSetOf()

    /**
     * 最后一次请求设置视频厅模式
     * 0：空
     * 1：打开
     * 2：关闭
     */
    private var lastSetVideoMode: Int = 0

    /**
     * 请求播放列表失败重试延时时间管理
     */
    private val retryDelayTimeManageForVideoPlayList: SimpleRetryDelayTimeManage = SimpleRetryDelayTimeManage(5000L)

    /**
     * 清空正在播放的视频信息
     */
    private fun clearPlayingVideo() {
        // Only the video fields are reset. Mode status and version stay, so the room stays in
        // video mode with no current video and hasPlayingVideo turns false.
        videoRoomPlayingVideo.videoId = ""
        videoRoomPlayingVideo.videoPlayingStatus = 0
        videoRoomPlayingVideo.videoStartDuration = 0L
    }

    /**
     * 请求播放热门列表中的视频
     */
    private fun requestPlayVideoFromHotList(model: VideoModel) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "调用【chatRoomVideo/manage】接口 --> being : videoId = ${model.videoId} ，立刻播放")
        // Success changes no local state here. A hot-list video that is not yet in the playlist is
        // only added and played locally when receiveVideoPlayStatusChangedMessage or
        // receiveAddDelVideoMessage handles it. The subscription is not stored, so release does
        // not dispose it.
        ChatRoomApi.chatRoomVideoManage(
            RoomDataCenter.getInstance().roomId,
            1,
            "",
            model.videoId,
            true
        ).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onNetError(message: String?) {
                R.string.net_error.toast()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                message.toast()
            }

            override fun onSuccess(t: Any?) {

            }
        })
    }

    /**
     * 请求控制房间视频播放状态的接口
     * 点击【播放】、【暂停】、【拖动】
     *
     * @param controlType   控制类型 1：开启/播放 2：暂停 3：跳转到某个时间点
     * @param videoDuration 具体进度（单位：秒）
     */
    private fun requestRoomVideoControlPlayBack(controlType: Int, videoDuration: Int) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "调用【chatRoomVideo/controlPlayBack】接口 --> being : controlType = $controlType , videoDuration = $videoDuration")
        // The video id is read from videoRoomPlayingVideo when the call is built, so callers store
        // the new id before calling; playNewVideoFromVideoListDialog and controlVideoPlayStatus
        // both do this.
        ChatRoomApi.chatRoomVideoControlPlayBack(
            RoomDataCenter.getInstance().roomId,
            videoRoomPlayingVideo.videoId,
            controlType,
            videoDuration
        ).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onNetError(message: String?) {
                R.string.net_error.toast()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                message.toast()
            }

            override fun onSuccess(t: Any?) {

            }
        })
    }

    /**
     * 请求设置视频厅模式
     *
     * @param isOpen 要将视频厅模式设置为打开/开启
     */
    internal fun requestSetVideoMode(isOpen: Boolean) {
        DebugLog.e(TAG, "调用【chatRoom/setVideoMode】接口 --> being --> isOpen = $isOpen")

        // The target mode is recorded before the request because the mode signal may arrive before
        // the response, and receiveOnOffVideoModeMessage compares that signal against this value.
        lastSetVideoMode = if (isOpen) {
            1
        } else {
            2
        }
        DebugLog.e(TAG, "lastSetVideoMode = $lastSetVideoMode")

        // The loading dialog is closed by whichever comes first: one of the callbacks below, or a
        // matching mode signal in receiveOnOffVideoModeMessage.
        ActivityCollector.getCurrentActivity().showLoadingDialog()
        requestSetVideoModeDisposable?.dispose()
        requestSetVideoModeDisposable = ChatRoomApi.setVideoMode(
            RoomDataCenter.getInstance().roomId,
            isOpen
        ).subscribeWith(object : DefaultSubscriber<Any?>() {
            override fun onNetError(message: String?) {
                DebugLog.e(TAG, "调用【chatRoom/setVideoMode】接口 --> onNetError : message = $message")
                // Setting the field back to null marks that no request is pending;
                // receiveOnOffVideoModeMessage treats a non-null value as a request still in
                // flight.
                requestSetVideoModeDisposable = null
                R.string.net_error.toast()
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                DebugLog.e(TAG, "调用【chatRoom/setVideoMode】接口 --> onApiError : code = $code , message = $message")
                requestSetVideoModeDisposable = null
                message.toast()
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
            }

            override fun onSuccess(t: Any?) {
                DebugLog.e(TAG, "调用【chatRoom/setVideoMode】接口 --> onSuccess")
                requestSetVideoModeDisposable = null
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
            }
        })
    }

    /**
     * 请求视频播放列表
     */
    internal fun requestVideoPlayList(isNeedFailureRetry: Boolean) {
        DebugLog.e(TAG, "调用【chatRoomVideo/playList】接口 --> being -->")
        // A new call replaces any earlier one, so an older response cannot overwrite a newer list.
        requestVideoPlayListDisposable?.dispose()
        requestVideoPlayListDisposable = ChatRoomApi.chatRoomVideoPlayList(
            RoomDataCenter.getInstance().roomId
        ).subscribeWith(object : DefaultSubscriber<RespChatRoomVideoList>() {
            override fun onNetError(message: String?) {
                DebugLog.e(TAG, "调用【chatRoomVideo/playList】接口 --> onNetError : message = $message")

                // Retrying happens only when the caller asks for it. Room entry, the mode-open
                // signal and the retry runnable pass true, while syncData passes false. Each
                // failure raises the failure count before the delay is read in
                // retryRequestVideoPlayList.
                if (isNeedFailureRetry) {
                    retryDelayTimeManageForVideoPlayList.increaseFailedTimes()
                    retryRequestVideoPlayList()
                }
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                DebugLog.e(TAG, "调用【chatRoomVideo/playList】接口 --> onApiError : code = $code , message = $message")

                if (isNeedFailureRetry) {
                    retryDelayTimeManageForVideoPlayList.increaseFailedTimes()
                    retryRequestVideoPlayList()
                }
            }

            override fun onSuccess(data: RespChatRoomVideoList?) {
                DebugLog.e(TAG, "调用【chatRoomVideo/playList】接口 --> onSuccess")

                // A null body is routed through onNetError, so it counts as a failure and is
                // retried when retrying is enabled.
                if (data == null) {
                    onNetError("data exception")
                    return
                }

                // The failure count is reset before the list is checked, so a response that parses
                // but has no usable videos still ends the retry cycle.
                retryDelayTimeManageForVideoPlayList.resetFailedTimes()

                // Null entries and entries with a blank id are dropped. For example, [null, id "",
                // id "a"] becomes ["a"]. If nothing usable is left, the existing playlist stays as
                // it was and no event is posted, unlike updatePlayList, which clears it.
                val videoList = data.videoList?.takeIf {
                    it.isNotEmpty()
                }?.filterNotNull()?.filter {
                    it.videoId.isNullOrBlank().not()
                }
                if (videoList.isNullOrEmpty()) {
                    return
                }

                // The whole set is replaced. The current video is not checked against the new list
                // here, whereas updatePlayList does check it.
                videoPlayList = videoList.toMutableSet()

                EventBus.getDefault().post(EventVCRVideoPlayListRequestSuccess())
            }
        })
    }

    /**
     * 重试请求视频列表
     */
    internal fun retryRequestVideoPlayList() {
        // Posted on the main-thread handler. release removes every callback of this handler and
        // updatePlayList removes this retry callback, so a pending retry is cancelled there.
        handler.postDelayed(retryVideoPlayListRunnable, retryDelayTimeManageForVideoPlayList.retryDelayMillis)
    }

    /**
     * Kept as one instance so updatePlayList can cancel a pending retry with removeCallbacks,
     * which matches by reference.
     */
    private val retryVideoPlayListRunnable = Runnable {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "开始重试【chatRoomVideo/playList】接口 --> failedTimes = ${retryDelayTimeManageForVideoPlayList.failedTimes}")
        requestVideoPlayList(true)
    }

    /**
     * 控制视频播放状态
     */
    fun controlVideoPlayStatus(controlActionEnum: VCRControlVideoPlayStatusActionEnum, latestProgressSecond: Int) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "VCRVideoModeManage : controlVideoPlayStatus(控制视频播放状态) --> controlAction = $controlActionEnum , latestProgressSecond = $latestProgressSecond")

        // 【非房主 / 管理员】，不允许操作
        if (RoomDataCenter.getInstance().isRoomAdmin.not()) {
            return
        }

        // 【非视频厅模式】，不允许操作
        if (isVideoModeOpen.not()) {
            return
        }

        // 【当前没有正在播放的视频】，不允许操作
        if (hasPlayingVideo.not()) {
            return
        }

        // Local state changes before the request, so the player can react at once. The request
        // callbacks only show toasts and do not change state, and
        // receiveVideoPlayStatusChangedMessage skips the echo of this user's own operation. For
        // example, PAUSE at 75 sets status 0 and start 75, then sends type 2 with 75. SEEK keeps
        // the current playing status.
        when (controlActionEnum) {
            VCRControlVideoPlayStatusActionEnum.PLAY -> {
                // 立刻更新本地状态
                videoRoomPlayingVideo.videoPlayingStatus = 1
                videoRoomPlayingVideo.videoStartDuration = latestProgressSecond.toLong()

                requestRoomVideoControlPlayBack(1, latestProgressSecond)
            }
            VCRControlVideoPlayStatusActionEnum.PAUSE -> {
                // 立刻更新本地状态
                videoRoomPlayingVideo.videoPlayingStatus = 0
                videoRoomPlayingVideo.videoStartDuration = latestProgressSecond.toLong()

                requestRoomVideoControlPlayBack(2, latestProgressSecond)
            }
            VCRControlVideoPlayStatusActionEnum.SEEK -> {
                // 立刻更新本地状态
                videoRoomPlayingVideo.videoStartDuration = latestProgressSecond.toLong()

                requestRoomVideoControlPlayBack(3, latestProgressSecond)
            }
            else -> {

            }
        }
    }

    /**
     * 获取已排序的视频列表
     */
    fun getSortedVideoPlayList(): MutableList<VideoModel> {
        // Sorts newest first by videoCreateTimestamp. For example, timestamps 100, 300, 200 become
        // 300, 200, 100. sortedWith is stable, so ties keep the set's iteration order. The result
        // is a new list, so editing it does not change videoPlayList.
        return videoPlayList.sortedWith { model1, model2 ->
            if (model1.videoCreateTimestamp > model2.videoCreateTimestamp) {
                -1
            } else if (model1.videoCreateTimestamp < model2.videoCreateTimestamp) {
                1
            } else {
                0
            }
        }.toMutableList()
    }

    /**
     * 进入聊天室成功
     *
     * @param chatRoomInfo 聊天室数据
     * @param isRefresh    是否是刷新聊天室逻辑
     */
    fun inChatRoomSuccess(chatRoomInfo: RespChatRoom, isRefresh: Boolean) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "VCRVideoModeManage : inChatRoomSuccess -->")

        // On first entry, the room's videoInfo object itself becomes the shared state, with
        // version and mode status copied from the top-level response. A refresh leaves the state
        // and playlist untouched and only shows the layout again.
        if (isRefresh.not()) {
            if (chatRoomInfo.videoInfo == null) {
                chatRoomInfo.videoInfo = VideoRoomModel()
            }
            chatRoomInfo.videoInfo?.also {
                it.version = chatRoomInfo.version
                it.videoModeStatus = chatRoomInfo.videoModeStatus
                videoRoomPlayingVideo = it
            }
            if (DebugLog.logIsOpen) {
                DebugLog.e(TAG, "version = ${videoRoomPlayingVideo.version}")
                DebugLog.e(TAG, "videoModeStatus = ${videoRoomPlayingVideo.videoModeStatus}")
                DebugLog.e(TAG, "videoId = ${videoRoomPlayingVideo.videoId}")
                DebugLog.e(TAG, "videoPlayingStatus = ${videoRoomPlayingVideo.videoPlayingStatus}")
                DebugLog.e(TAG, "videoStartDuration = ${videoRoomPlayingVideo.videoStartDuration}")
            }

            // 房间开启视频厅模式
            if (isVideoModeOpen) {
                DebugLog.e(TAG, "房间处于视频厅模式 -->")

                setSudGameType("进房时，房间处于【视频厅】模式", "")

                // The list request retries on failure, so entering a room in video mode keeps
                // trying until a response with data arrives or the retry is cancelled.
                requestVideoPlayList(true)

                // 延迟1秒之后，再显示UI
                handler.postDelayed({
                    // The layout is shown through the handler, so release's
                    // removeCallbacksAndMessages cancels it if the room is left within that
                    // second.
                    RoomDataCenter.getInstance().controller.showVideoRoomLayout("inChatRoomSuccess", true)
                }, 1000)
            } else {
                DebugLog.e(TAG, "房间不处于视频厅模式 -->")
            }
        } else {
            if (isVideoModeOpen) {
                DebugLog.e(TAG, "房间处于视频厅模式 -->")

                // 延迟1秒之后，再显示UI
                handler.postDelayed({
                    RoomDataCenter.getInstance().controller.showVideoRoomLayout("inChatRoomSuccess", true)
                }, 1000)
            } else {
                DebugLog.e(TAG, "房间不处于视频厅模式 -->")
            }
        }
    }

    /**
     * 切换正在播放的视频
     */
    fun playNewVideoFromVideoListDialog(videoModel: VideoModel, isFromHotList: Boolean) {
        DebugLog.e(TAG, "_")
        // Must be called by an admin with a non-blank id while video mode is open; otherwise it
        // returns without changing anything.
        DebugLog.e(TAG, "VCRVideoModeManage : playVideo(播放视频) --> videoId = ${videoModel.videoId} , isFromHotList = $isFromHotList")

        // 【非房主 / 管理员】，不允许操作
        if (RoomDataCenter.getInstance().isRoomAdmin.not()) {
            return
        }

        // 【非法视频ID】，不允许操作
        if (videoModel.videoId.isNullOrBlank()) {
            return
        }

        // 【非视频厅模式】，不允许操作
        if (isVideoModeOpen.not()) {
            return
        }

        // 要播放的视频，已经在【播放列表】中存在
        if (videoPlayList.contains(videoModel)) {
            DebugLog.e(TAG, "要播放的视频，已经在【播放列表】中存在，直接开始播放 -->")
            // Membership depends on VideoModel equality. When the video is already listed, local
            // state switches at once to that video, playing, from 0 seconds, before any request is
            // sent.
            videoRoomPlayingVideo.videoId = videoModel.videoId
            videoRoomPlayingVideo.videoPlayingStatus = 1
            videoRoomPlayingVideo.videoStartDuration = 0
            EventBus.getDefault().post(EventVCRVideoPlayingStatusChanged(VCRVideoPlayingStatusChangedReasonEnum.SWITCH_VIDEO))
        } else {
            DebugLog.e(TAG, "要播放的【热门视频】，在【播放列表】中还不存在，需要等到添加【播放列表成功】之后再进行播放 -->")
        }

        // 开始播放视频
        if (isFromHotList) {
            // Hot-list videos go through chatRoomVideoManage. Other videos send control type 1 at
            // 0 seconds, which uses the videoId stored above.
            requestPlayVideoFromHotList(videoModel)
        } else {
            requestRoomVideoControlPlayBack(1, 0)
        }
    }

    /**
     * 播放下一个视频
     */
    fun playNextVideo() {
        DebugLog.e(TAG, "_")
        // Only local state changes and a SWITCH_VIDEO event is posted; no request is sent, and
        // there is no admin check.
        DebugLog.e(TAG, "开始播放下一个视频 -->")

        // 当前没有正在播放的视频，那就没法播放下一个了
        if (hasPlayingVideo.not()) {
            return
        }

        // 【播放列表】已经为空的时候
        if (videoPlayList.isEmpty()) {
            return
        }

        // 已排序的视频播放列表
        val sortedVideoList: MutableList<VideoModel> = getSortedVideoPlayList()

        // 当前正在播放的视频所在【播放列表】中的索引
        val currentIndex: Int = sortedVideoList.indexOfFirst {
            it.videoId == videoRoomPlayingVideo.videoId
        }

        if (currentIndex != -1) {// 【当前正在播放的视频】真的在【播放列表】中
            DebugLog.e(TAG, "在【播放列表】中，找到当前正在播放的视频，currentIndex = $currentIndex -->")

            // 获取【播放列表】中的下一个视频的索引
            val nextIndex = (currentIndex + 1) % sortedVideoList.size

            // 【播放列表】中的下一个要播放的视频
            val nextVideo: VideoModel = sortedVideoList[nextIndex]
            DebugLog.e(TAG, "在【播放列表】中，找到下一个可以播放的视频，nextIndex = $nextIndex -->")

            // 立刻更新本地状态
            videoRoomPlayingVideo.videoId = nextVideo.videoId
            videoRoomPlayingVideo.videoPlayingStatus = 1
            videoRoomPlayingVideo.videoStartDuration = 0

            EventBus.getDefault().post(EventVCRVideoPlayingStatusChanged(VCRVideoPlayingStatusChangedReasonEnum.SWITCH_VIDEO))
        } else { // 这种情况为异常，【正在播放的视频】根本就不存在于【播放列表】中！！！
            // No state changes and no event is posted in this case.
            DebugLog.e(TAG, "异常了！！！当前正在播放的视频，不在播放列表中，此时应该停止播放！！！")
        }
    }

    /**
     * 收到【添加/删除视频】的消息
     */
    fun receiveAddDelVideoMessage(msg: VCRVideoModeAddDelVideoAttachment) {
        DebugLog.e(TAG, "_")
        // Unlike the other two receive methods, this one has no version check, so every add or
        // delete message is applied.
        DebugLog.e(TAG, "VCRVideoModeManage : receiveAddDelVideoMessage(接收到添加/删除视频的消息) -->")
        if (DebugLog.logIsOpen) {
            DebugLog.e(TAG, "msg = ${msg.packData().toJSONString()} , debugJSONString = ${msg.debugJSONString}")
        }

        // 没有视频列表数据
        if (msg.videoList.isNullOrEmpty()) {
            DebugLog.e(TAG, "异常了：视频列表为空，不做任何处理！！！")
            return
        }

        if (msg.manageType == 1) {// 添加
            // addAll returns true only if at least one video was new. For example, with {a} in the
            // set, adding [a, b] returns true and posts the event, while adding [a] alone posts
            // nothing.
            if (videoPlayList.addAll(msg.videoList!!.filterNotNull())) {
                DebugLog.e(TAG, "【添加】数据成功 -->")
                EventBus.getDefault().post(EventVideoPlayListChanged(true))
            } else {
                DebugLog.e(TAG, "【添加】数据失败 -->")
            }
        } else if (msg.manageType == 2) {// 删除
            // removeAll returns true only if at least one listed video was present.
            if (videoPlayList.removeAll(msg.videoList!!.filterNotNull())) {
                DebugLog.e(TAG, "【删除】数据成功 -->")
                EventBus.getDefault().post(EventVideoPlayListChanged(true))

                // 当前正在播放的视频，被【删除】了
                if (hasPlayingVideo) {
                    // The probe VideoModel carries only the current videoId, so this check matches
                    // only if VideoModel equality is decided by videoId.
                    if (videoPlayList.contains(VideoModel().also {
                            it.videoId = videoRoomPlayingVideo.videoId
                        }).not()) {
                        DebugLog.e(TAG, "当前正在播放的视频，不在播放列表中（可能被删除了），停止本地视频播放！！！")
                        clearPlayingVideo()
                        EventBus.getDefault().post(EventVCRVideoPlayingStatusChanged(VCRVideoPlayingStatusChangedReasonEnum.DELETE))
                    }
                }
            } else {
                DebugLog.e(TAG, "【删除】数据失败 -->")
            }
        } else { // 本地不支持的管理类型
            DebugLog.e(TAG, "异常了：无法识别的 manageType = ${msg.manageType}，不做任何处理！！！")
            return
        }
    }

    /**
     * 收到【开关视频厅模式】的消息
     */
    fun receiveOnOffVideoModeMessage(msg: VCRVideoModeOnOffAttachment) {
        // Version gate: with local version 5, a message with version 5 is dropped and one with
        // version 6 is applied. The version advances even when the mode status is unchanged, so
        // only a real status change reaches the branch below.
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "VCRVideoModeManage : receiveOnOffVideoModeMessage(接收到开关视频厅模式的消息) -->")
        if (DebugLog.logIsOpen) {
            DebugLog.e(TAG, "msg = ${msg.packData().toJSONString()} , debugJSONString = ${msg.debugJSONString}")
        }

        // 只更新比本地版本大的信令消息，相等或更小时，丢弃
        if (videoRoomPlayingVideo.version >= msg.version) {
            DebugLog.e(TAG, "本地数据更新，抛弃本次信令消息！！！localVersion = ${videoRoomPlayingVideo.version} , remoteVersion = ${msg.version}")
            return
        }

        // 将本地的版本，更新为最新一次信令的版本
        videoRoomPlayingVideo.version = msg.version

        // 当前房间的【视频厅 - 开关状态】发生变化
        if (videoRoomPlayingVideo.videoModeStatus != msg.videoModeStatus) {
            DebugLog.e(TAG, "当前房间的【视频厅 - 开关状态】发生变化 -->")

            // 将本地的视频厅开关状态
            videoRoomPlayingVideo.videoModeStatus = msg.videoModeStatus

            // 当前房间处于视频厅模式
            if (isVideoModeOpen) {
                DebugLog.e(TAG, "视频厅模式打开，请求房间播放列表 -->")
                setSudGameType("收到进入视频厅模式的信令消息", "")
                // 开启视频厅模式后，请求视频列表数据
                requestVideoPlayList(true)
            } else {
                DebugLog.e(TAG, "视频厅模式关闭，清理本地缓存 -->>")
                // 退出视频厅时，不修改lastSetVideoMode的值
                release(false)
            }

            DebugLog.e(TAG, "控制视频厅布局变化 -->")
            // isVideoModeOpen is read again here, after requestVideoPlayList or release has run
            // above.
            RoomDataCenter.getInstance().controller.showVideoRoomLayout("receiveOnOffVideoModeMessage", isVideoModeOpen)

            // 提前请求设置视频厅模式的接口，还在请求过程中，如果收到这个变更模式的信令消息，那么需要根据回调的模式，关闭loading弹框
            if (requestSetVideoModeDisposable != null) {
                DebugLog.e(TAG, "_")
                DebugLog.e(TAG, "发现收到视频厅模式变化信令时，请求设置视频厅模式的接口还在请求中，这里需要判断是跟接口请求的目的相同，相同时，需要关闭loadingView -->")
                // The current mode is mapped to the same 1/2 code as lastSetVideoMode. When the
                // signalled mode matches the pending request's target, the dialog is closed and
                // the request disposed, so its callbacks no longer run. If they differ, the dialog
                // stays until the response arrives.
                val currentSetVideoMode = if (isVideoModeOpen) {
                    1
                } else {
                    2
                }
                DebugLog.e(TAG, "currentSetVideoMode = $currentSetVideoMode , lastSetVideoMode = $lastSetVideoMode")
                if (currentSetVideoMode == lastSetVideoMode) {
                    DebugLog.e(TAG, "关闭loadingView -->")
                    ActivityCollector.getCurrentActivity().dismissLoadingDialog()
                    requestSetVideoModeDisposable?.dispose()
                }
            }
        }
    }

    /**
     * 收到【视频状态/进度变化】的消息
     */
    fun receiveVideoPlayStatusChangedMessage(msg: VCRVideoModeVideoPlayStatusChangedAttachment) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "VCRVideoModeManage : receiveVideoPlayStatusChangedMessage(接收到视频状态/进度变化的消息) -->")
        if (DebugLog.logIsOpen) {
            DebugLog.e(TAG, "msg = ${msg.packData().toJSONString()} , debugJSONString = ${msg.debugJSONString}")
        }

        // Checked before the version gate. A non-blank id also proves that videoInfo is non-null,
        // which the later !! uses rely on.
        if (msg.videoInfo?.videoId.isNullOrBlank()) {
            DebugLog.e(TAG, "携带的 videoId 为空，本次信令无效！！！")
            return
        }

        // 只更新比本地版本大的信令消息，相等或更小时，丢弃
        if (videoRoomPlayingVideo.version >= msg.version) {
            DebugLog.e(TAG, "本地数据更新，抛弃本次信令消息！！！localVersion = ${videoRoomPlayingVideo.version} , remoteVersion = ${msg.version}")
            return
        }

        var needUpdatePlayingStatus = true

        // 【自己的操作】，不需要更新，因为在点击开播时，本地已经更新！
        if (msg.operatorUserId == UserAccountProvider.instance().userId) {
            DebugLog.e(TAG, "本次操作是登录用户自己发起的 ！！！")
            needUpdatePlayingStatus = false
        }

        // 防止本地列表中没有该视频数据
        if (videoPlayList.add(msg.videoInfo!!)) {
            DebugLog.e(TAG, "信令携带的视频在本地列表不存在，那就插入到本地列表！！！")
            EventBus.getDefault().post(EventVideoPlayListChanged(false))
            needUpdatePlayingStatus = true
        }

        if (needUpdatePlayingStatus) {
            DebugLog.e(TAG, "_")
            DebugLog.e(TAG, "更新本地播放状态 -->")

            // 将本地的版本，更新为最新一次信令的版本
            videoRoomPlayingVideo.version = msg.version

            // 当前正在播放的视频发生变更（一般来说，当前正在播放的视频ID和本次操作的视频ID不统一，那一定是切换了视频，不过这里额外判断了时长是否等于0）
            val isPlayingVideoChanged = videoRoomPlayingVideo.videoId != msg.videoInfo!!.videoId && msg.videoInfo!!.videoDuration == 0L
            DebugLog.e(TAG, "isPlayingVideoChanged = $isPlayingVideoChanged")

            // 当前正在播放的视频变更为本次操作的视频
            videoRoomPlayingVideo.videoId = msg.videoInfo!!.videoId

            // 播放状态发生变化的原因
            var reasonEnum: VCRVideoPlayingStatusChangedReasonEnum = VCRVideoPlayingStatusChangedReasonEnum.PLAY

            // Type 1 copies the start position only on a switch and otherwise keeps the local one.
            // Type 2 keeps the local position. Type 3 copies the position and keeps the playing
            // status. Any other type changes only the id and version, and still posts a PLAY
            // event.
            if (msg.controlPlayBackType == 1) {
                videoRoomPlayingVideo.videoPlayingStatus = 1
                if (isPlayingVideoChanged) {
                    reasonEnum = VCRVideoPlayingStatusChangedReasonEnum.SWITCH_VIDEO
                    videoRoomPlayingVideo.videoStartDuration = msg.videoInfo!!.videoStartDuration
                    DebugLog.e(TAG, "切换歌曲 --> 最新进度 = ${videoRoomPlayingVideo.videoStartDuration}")
                } else {
                    DebugLog.e(TAG, "播放 --> 最新进度 = ${videoRoomPlayingVideo.videoStartDuration}")
                }
            } else if (msg.controlPlayBackType == 2) {
                DebugLog.e(TAG, "暂停 --> 最新进度 = ${videoRoomPlayingVideo.videoStartDuration}")
                videoRoomPlayingVideo.videoPlayingStatus = 0
                reasonEnum = VCRVideoPlayingStatusChangedReasonEnum.PAUSE
            } else if (msg.controlPlayBackType == 3) {
                videoRoomPlayingVideo.videoStartDuration = msg.videoInfo!!.videoStartDuration
                reasonEnum = VCRVideoPlayingStatusChangedReasonEnum.SEEK
                DebugLog.e(TAG, "更改进度 --> 最新进度 = ${videoRoomPlayingVideo.videoStartDuration}")
            }

            EventBus.getDefault().post(EventVCRVideoPlayingStatusChanged(reasonEnum))
        }
    }

    /**
     * 当前房间是否在【视频厅模式】中
     */
    val isVideoModeOpen: Boolean
        get() = videoRoomPlayingVideo.videoModeStatus == 1

    /**
     * 当前房间是否有正在播放的视频
     */
    val hasPlayingVideo: Boolean
        get() = isVideoModeOpen && videoRoomPlayingVideo.videoId.isNullOrBlank().not()

    /**
     * Returns true only when mode is open, the video id is non-blank and the playing status is 1.
     */
    fun isVideoPlaying(): Boolean {
        return if (hasPlayingVideo) {
            videoRoomPlayingVideo.videoPlayingStatus == 1
        } else {
            false
        }
    }

    /**
     * 释放资源
     */
    fun release(clearLastSetVideoMode: Boolean) {
        DebugLog.e(TAG, "VCRVideoModeManage : release --> 释放资源")

        // receiveOnOffVideoModeMessage passes false, so a pending set-mode target survives and its
        // comparison with the signal still works after the reset.
        if (clearLastSetVideoMode) {
            lastSetVideoMode = 0
        }

        retryDelayTimeManageForVideoPlayList.resetFailedTimes()
        videoPlayList = mutableSetOf()
        // The state object is replaced, not cleared, so an object read earlier from
        // videoRoomPlayingVideo keeps its old values. The version is carried over.
        val lastVersion = videoRoomPlayingVideo.version
        videoRoomPlayingVideo = VideoRoomModel().also { it.version = lastVersion }

        requestVideoPlayListDisposable?.dispose()
        requestSetVideoModeDisposable?.dispose()
        requestGetPlayInfoDisposable?.dispose()
        // Removes every callback and message of the handler, including the pending delayed layout
        // display and any playlist retry.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 设置视频厅模式
     */
    fun setVideoMode(isOpen: Boolean) {
        // Returns silently if the controller's context is gone. Opening takes effect at once;
        // closing asks for confirmation first, and cancelling does nothing.
        val activity = RoomDataCenter.getInstance().controller.mContext?.get() ?: return

        if (isOpen) {
            requestSetVideoMode(true)
        } else {
            DialogProvider.showCommonDialog(
                activity.getString(R.string.exit_video_mode),
                activity.getString(R.string.exit_video_mode_confirm),
                activity.getString(R.string.confirm),
                activity.getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        requestSetVideoMode(false)
                    }
                },
                object : CommonDialog.CancelCallback {
                    override fun onCancel() {
                    }
                }
            ).show(
                activity.supportFragmentManager,
                "ExitVideoRoomConfirmationDialog",
                activity
            )
        }
    }

    /**
     * 开启【视频列表】弹框
     */
    fun showVideoListDialog() {
        // Returns silently if the controller's context is gone.
        val activity = RoomDataCenter.getInstance().controller.mContext?.get() ?: return
        RoomVideoListDialog().show(
            activity.supportFragmentManager,
            "vcr_video_list_dialog",
            activity
        )
    }

    /**
     * 数据同步
     */
    fun syncData() {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "调用【chatRoom/getPlayInfo】接口 --> being -->")

        // Shown before the request and dismissed in every callback. A null body leads to a second
        // dismiss through onNetError.
        ActivityCollector.getCurrentActivity().showLoadingDialog()

        requestGetPlayInfoDisposable?.dispose()
        requestGetPlayInfoDisposable = ChatRoomApi.chatRoomVideoGetPlayInfo(
            RoomDataCenter.getInstance().roomId
        ).subscribeWith(object : DefaultSubscriber<RespChatRoomVideoGetPlayInfo>() {
            override fun onNetError(message: String?) {
                DebugLog.e(TAG, "调用【chatRoom/getPlayInfo】接口 --> onNetError : message = $message")
                R.string.net_error.toast()
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                DebugLog.e(TAG, "调用【chatRoom/getPlayInfo】接口 --> onApiError : code = $code , message = $message")
                message.toast()
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
            }

            override fun onSuccess(data: RespChatRoomVideoGetPlayInfo?) {
                DebugLog.e(TAG, "调用【chatRoomVideo/getPlayInfo】接口 --> onSuccess")
                if (DebugLog.logIsOpen) {
                    DebugLog.e(TAG, "value = ${data?.toJson()}")
                }

                ActivityCollector.getCurrentActivity().dismissLoadingDialog()

                if (data == null) {
                    onNetError("data exception")
                    return
                }

                if (data.videoInfo == null) {
                    data.videoInfo = VideoRoomModel()
                }
                // Same adoption as on room entry: the response's videoInfo becomes the shared
                // state, with version and mode copied from the top level, so any newer signalled
                // version held locally is overwritten.
                data.videoInfo?.also {
                    it.version = data.version
                    it.videoModeStatus = data.videoModeStatus
                    videoRoomPlayingVideo = it
                }

                // 视频厅模式处于开启状态
                if (isVideoModeOpen) {
                    DebugLog.e(TAG, "房间 还处于视频厅模式 -->")

                    if (hasPlayingVideo) {
                        DebugLog.e(TAG, "房间 【有】正在播放的视频存在 -->")

                        // 当前的正在播放的视频，不在播放列表中
                        if (videoPlayList.contains(VideoModel().also { it.videoId = videoRoomPlayingVideo.videoId }).not()) {
                            DebugLog.e(TAG, "发现正在播放的视频，不在本地缓存的视频列表中，重新请求视频列表 -->")
                            // Fetched without retry; the existing playlist is kept if this request
                            // fails or returns nothing usable.
                            requestVideoPlayList(false)
                        }
                    } else {
                        DebugLog.e(TAG, "房间 【没有】正在播放的视频存在 -->")
                    }

                    EventBus.getDefault().post(EventVCRVideoModeSyncDataSuccess())
                } else {// 处于关闭状态
                    DebugLog.e(TAG, "视频厅模式已经关闭，关闭视频厅UI -->")
                    // Only the layout is closed here; local state and the playlist are not
                    // released.
                    RoomDataCenter.getInstance().controller.showVideoRoomLayout("syncData", false)
                }
            }
        })
    }

    /**
     * 更新播放列表
     */
    fun updatePlayList(value: RespChatRoomVideoList) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "VCRVideoModeManage : updatePlayList(更新播放列表数据) -->")

        // 取消请求
        requestVideoPlayListDisposable?.dispose()
        // 取消重试请求
        handler.removeCallbacks(retryVideoPlayListRunnable)

        // 是否需要发送EventBus消息
        var needPostEventBus = videoPlayList.isEmpty()

        val videoList = value.videoList?.takeIf {
            it.isNotEmpty()
        }?.filterNotNull()?.filter {
            it.videoId.isNullOrBlank().not()
        }

        if (videoList.isNullOrEmpty()) {
            DebugLog.e(TAG, "列表数据无效,或者就是没有任何数据，停止本地视频播放！！！")
            // An empty or invalid list clears both the playlist and the current video, unlike
            // requestVideoPlayList, which keeps the old list in that case.
            videoPlayList.clear()
            clearPlayingVideo()
            needPostEventBus = true
        } else {
            DebugLog.e(TAG, "列表数据有效 --> 原数据数量 = ${videoPlayList.size} , 新数据数量 = ${videoList.size}")

            videoPlayList = videoList.toMutableSet()
            if (hasPlayingVideo.not()) {
                DebugLog.e(TAG, "当前没有正在播放的视频 -->")
            } else {// 有正在播放的视频，需要判断这个视频是否在【播放列表】中
                // The probe carries only the current videoId, so the match depends on VideoModel
                // equality by videoId.
                val isCurrentPlayingVideoInVideoPlayList = videoPlayList.contains(VideoModel().also {
                    it.videoId = videoRoomPlayingVideo.videoId
                })

                if (isCurrentPlayingVideoInVideoPlayList) {
                    DebugLog.e(TAG, "当前正在播放的视频，仍在播放列表中 -->")
                } else {
                    DebugLog.e(TAG, "当前正在播放的视频，不在播放列表中，停止本地视频播放！！！")
                    clearPlayingVideo()
                    needPostEventBus = true
                }
            }
        }

        if (needPostEventBus) {
            EventBus.getDefault().post(EventVCRVideoPlayListRequestSuccess())
        }
    }
}
