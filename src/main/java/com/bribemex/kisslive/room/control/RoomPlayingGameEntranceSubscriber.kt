/*
 * Handles the game-entrance response for one room. Errors are only logged. On success, the
 * response's show value goes to the room view listener, but only if the user is still in the room
 * that made the request.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.net.bean.resp.RespRoomPlayingGameEntrance
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver

/**
 * 获取游戏入口
 */
class RoomPlayingGameEntranceSubscriber(private val roomId: String) : DefaultSubscriber<RespRoomPlayingGameEntrance>()
{
    override fun onApiError(code: Int, message: String?, data: Any?)
    {
        DebugLog.e("SUSQIQNERNDN", "调用 [api/gameHallTable/entrance] 接口 --> failed : errorCode = " + code + " , errorMsg = " + message)
    }

    override fun onNetError(message: String?)
    {
        DebugLog.e("SUSQIQNERNDN", "调用 [api/gameHallTable/entrance] 接口 --> failed : errorMsg = " + message)
    }

    override fun onSuccess(entrance: RespRoomPlayingGameEntrance?)
    {
        DebugLog.e("SUSQIQNERNDN", "调用 [api/gameHallTable/entrance] 接口 --> success")
        DebugLog.e("SUSQIQNERNDN", "show = " + entrance?.show)
        // roomId is fixed when the subscriber is built. For example, a request made in room A
        // whose response arrives after the user has moved to room B is dropped.
        if (roomId != RoomDataCenter.getInstance().roomId)
        {
            DebugLog.e("SUSQIQNERNDN", "用户已经切换房间，不处理 [api/gameHallTable/entrance] 接口返回数据！！！")
            return
        }
        // A null body or a missing view listener means nothing is shown.
        entrance?.let { RoomDataObserver.getInstance().roomActivityViewListener?.showPlayingGameListSvg(it.show) }
    }
}
