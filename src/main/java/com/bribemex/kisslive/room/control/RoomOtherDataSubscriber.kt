/*
 * Applies the room's secondary data, returned after entering a room, to shared room state and the
 * room screen. A reply is used only if it belongs to the room currently held in RoomDataCenter. It
 * then fills RoomDataCenter fields, pushes banners and entrances to the registered activity
 * listener, and replaces the red-envelope list before notifying its listeners. It also starts the
 * current rocket animation, queues other rocket animations for download, and joins or clears the
 * SUD game room. Errors are only logged.
 */
package com.bribemex.kisslive.room.control

import android.text.TextUtils

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.net.bean.resp.RespRoomOtherData
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.room.gamematch.GameMatchManager
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.getAnimName
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.setSudGameType

/**
 * [chatRoom/otherData] 接口调用后, 返回的数据处理
 */
class RoomOtherDataSubscriber(
    private val roomId: String,
    private val roomController: RoomController
) : DefaultSubscriber<RespRoomOtherData>() {
    /**
     * Neither failure path touches room state, so the room keeps whatever values it had before
     * this request.
     */
    override fun onApiError(errorCode: Int, errorMsg: String?, originData: Any?) {
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/otherData] 接口 --> failed : errorCode = $errorCode , errorMsg = $errorMsg")
    }

    override fun onNetError(errorMsg: String?) {
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/otherData] 接口 --> failed : errorMsg = $errorMsg")

    }

    override fun onSuccess(data: RespRoomOtherData?) {
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/otherData] 接口 --> success")
        // The request was made for roomId. If the user switched rooms before the reply arrived,
        // the IDs differ and the whole payload is dropped, so the new room's state is not
        // overwritten.
        if (roomId == RoomDataCenter.instance.roomId) {
            // A null body logs success but applies nothing.
            data?.apply {
                roomController.run {
                    RoomDataCenter.instance.apply {
                        gameButtonShowIcon = data.gameButtonShowIcon
                        sendImgLevel = data.sendImgLevel
                        // Only the exact string "1" turns the toggle on. Null, "0" or any other
                        // text turns it off.
                        sendImgToggle = "1" == data.sendImgToggle
                    }

                    // 停车场入口
                    RoomDataObserver.instance.roomActivityViewListener?.addParkingLot(data.carParkBanner)

                    //幸运礼物广告
                    RoomDataObserver.instance.roomActivityViewListener?.addLuckyBanner(data.chatRoomLuckyBagBanner)

                    //数据更新
                    RoomDataObserver.instance.roomActivityViewListener?.addBannerList(data.chatRoomBannerList)

                    if (AppUtil.isChuanYin()) {
                        // 引导弹窗入口: 已开启且未被隐藏时显示
                        RoomDataObserver.instance.roomActivityViewListener?.let { listener ->
                            var showEntrance = MMKVUtil.instance
                                .decodePrimitive("guidePopupEntranceTag" + UserAccountProvider.instance().getUserId(), Boolean::class.java) as Boolean
                            if (showEntrance){
                                showEntrance =
                                    !(MMKVUtil.instance.decodePrimitive("guidePopupEntranceHideTag" + UserAccountProvider.instance().getUserId(),
                                        Boolean::class.java) as Boolean)
                            }
                            listener.showGuideEntrance(
                                showEntrance
                            )
                        }
                    }
                    // Runs whenever a listener is registered, with no condition from the response.
                    RoomDataObserver.instance.roomActivityViewListener?.showLotteryEntrance()

                    //红包
                    RoomDataCenter.instance.apply {
                        redEnvelopesIsOpen = data.redEnvelopesIsOpen
                        // Clearing before addAll replaces the list instead of merging it, and a
                        // null list from the server leaves it empty.
                        redEnvelopesList.clear()
                        redEnvelopesList.addAll(data.redEnvelopesList?: arrayListOf())
                        // After the list is replaced, each registered red-envelope listener gets
                        // exactly one call, with an empty string and a new RedEnvelopesEntity.
                        RoomDataObserver.instance.roomRedEnvelopesListenerArray.forEach {
                            it.onRedEnvelopesAdd("",RedEnvelopesEntity())
                        }
                    }

                    //火箭动画初始化
                    /**
                     * 1.请求 [chatRoom/otherData] 接口后, 对 rocketList 进行有效性规则校验
                     * 2.请求 [chatRoom/otherData] 接口后, 对 rocketList 不为空, 但 checkDownload 有效性校验失败的多余路径, 进行下载操作
                     */
                    if (!TextUtils.isEmpty(data.rocketAnimationUrl)) {
                        // The rocket plays only when the response has a non-empty URL. The
                        // attachment copies the URL, trigger user head and end timestamp, and the
                        // first argument to showRocket labels where the call came from.
                        val attachment = RoomRocketAttachment()
                        attachment.rocketAnimationUrl = data.rocketAnimationUrl
                        attachment.rocketTriggerUserHead = data.rocketTriggerUserHead
                        attachment.rocketEndTimestamp = data.rocketEndTimestamp
                        showRocket("请求[chatRoom/otherData]接口成功", attachment)
                    } else {
                        // Without a URL no rocket is shown, and the gap is only logged.
                        DebugLog.e("SPDMKFUOIHCU", "_")
                        DebugLog.e("SPDMKFUOIHCU", "请求 [chatRoom/otherData] 接口成功 , 没有返回 有效的 【火箭动画】数据 ！！！")
                    }

                    // rocketList 校验, 并且预先执行. 预先下载
                    data.rocketAnimationUrlList?.apply {
                        if (this.isNotEmpty()) {
                            // Null and blank URLs are skipped. For the rest, getAnimName(url)
                            // gives the key used by both the check and the queue, so an animation
                            // already downloaded is not queued again.
                            forEach { url ->
                                if (url?.isNotBlank() == true) {
                                    // 对多余数据执行, 加入下载列表
                                    if (!AnimationDownloader.checkDownload(getAnimName(url))) {
                                        AnimationDownloader.getInstance().addToDownloadList(getAnimName(url), url)
                                    }
                                }
                            }
                        }
                    }

                    //若果当前轮易有经开启了SUD游戏发起游戏聊天室的登录请求
                    if (!data.gameHallTableNetEaseRoomId.isNullOrBlank()) {
                        DebugLog.e("ZYHSVTXBJVAP", "当前房间已经开启了SUD游戏，登录用户需要加入游戏聊天室，gameHallTableNetEaseRoomId = ${data.gameHallTableNetEaseRoomId} -->")
                        // A non-blank table room ID means a SUD game is already running here, so
                        // the user joins its game chat room.
                        RoomDataCenter.instance.controller.joinSudGameRoom(
                            "进房流程 [chatRoom/otherData]接口的 gameHallTableNetEaseRoomId 字段不为空",
                            data.gameHallTableNetEaseRoomId
                        )
                    } else {
                        DebugLog.e("ZYHSVTXBJVAP", "当前房间未开启SUD游戏.")
                        // Otherwise the SUD game type is set to an empty string, so no game type
                        // remains set from before.
                        setSudGameType("请求[chatRoom/otherData]接口成功，当前房间未开启SUD游戏.", "")
                    }

                    //【派对弹窗】
                    loopDialogShow(data)

                    //规则玩法数据 相关信息配置
                    if (data.gameMatchDataList.isNotEmpty()) {
                        // putAll runs only for a non-empty list, so an empty list leaves the
                        // entries already in GameMatchManager as they are.
                        GameMatchManager.putAll(data.gameMatchDataList)
                    }
                }
            }
        } else {
            // A reply for a room the user has left is logged and ignored.
            DebugLog.e("SUSQIQNERNDN", "用户已经切换房间，不处理 [chatRoom/otherData] 接口返回数据！！！")
        }
    }
}
