/*
 * Takes the online member list returned for requestRoomId, turns each member into a RoomUser,
 * stores the results in RoomMemberCache and then posts EventRefreshRoomSeatUI(true) on the default
 * EventBus. A null body, an empty list or a room change since the request stops processing after a
 * log line. API and network errors are only logged.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.eventbus.EventRefreshRoomSeatUI
import com.bribemex.kisslive.net.bean.resp.RespGetChatRoomListOnlineUser
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.data.RoomUserParser
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import org.greenrobot.eventbus.EventBus

class OnlineUserListSubscriber(private val requestRoomId: String): DefaultSubscriber<RespGetChatRoomListOnlineUser>() {

    override fun onApiError(code: Int, msg: String?, data: Any?) {
        DebugLog.e("SUSQIQNERNDN", "调用 [api/chatRoom/listOnlineUser] 接口 --> failed : errorCode = $code , errorMsg = $msg")
    }

    override fun onNetError(msg: String?) {
        DebugLog.e("SUSQIQNERNDN", "调用 [api/chatRoom/listOnlineUser] 接口 --> failed : errorMsg = $msg")
    }

    override fun onSuccess(data: RespGetChatRoomListOnlineUser?) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "调用 [api/chatRoom/listOnlineUser] 接口 --> success")
        if (data == null) {
            DebugLog.e("SUSQIQNERNDN", "服务器返回的数据无效，直接返回！！！")
            return
        }
        val members = data.listOnlineUser
        if (members.isEmpty()) {
            DebugLog.e("SUSQIQNERNDN", "服务器返回的成员列表为空，直接返回！！！")
            return
        }
        val roomId = RoomDataCenter.instance.roomId
        // Only a non-empty current room ID can reject the result. With no current room the
        // response is kept and is parsed and cached under that null or empty roomId, not under
        // requestRoomId.
        if (!roomId.isNullOrEmpty() && requestRoomId != roomId) {
            DebugLog.e("SUSQIQNERNDN", "请求数据时的roomId和当前的roomId已经不同，直接抛弃！！！")
            return
        }
        val allMember: MutableList<RoomUser> = ArrayList()
        val managers: MutableList<RoomUser> = ArrayList()
        for (member in members) {
            if (DebugLog.logIsOpen) DebugLog.e(
                "SUSQIQNERNDN",
                "userId = " + member.userId + ", nickName = " + member.nickName + " , userLabelImageUrl = " + member.userLabelImageUrl + " , isMicMuted = " + member.isMicMuted
            )
            // Each member is parsed with the current roomId and added to allMember; members whose
            // role is CREATOR or ADMIN are also added to managers.
            val roomUser = RoomUserParser.instance.parseFromOnLineUser(roomId, member)
            allMember.add(roomUser)
            if (roomUser.role == RoomUser.RoleType.CREATOR.value || roomUser.role == RoomUser.RoleType.ADMIN.value) {
                managers.add(roomUser)
            }
        }
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "_")
        // managers is stored through putNormalMember before the full list goes through put, both
        // under the same roomId, and the seat UI refresh is posted only after both.
        RoomMemberCache.instance.putNormalMember("请求[chatRoom/listOnlineUser]成功",roomId, managers)
        RoomMemberCache.instance.put("请求[chatRoom/listOnlineUser]成功", roomId, allMember)
        if (DebugLog.logIsOpen) {
            DebugLog.e("ESHJHBGKSGDK", "请求 [chatRoom/listOnlineUser] 接口成功 -->")
            allMember.forEachIndexed { index, roomUser ->
                DebugLog.e("ESHJHBGKSGDK", "index = $index, nickName = ${roomUser.nickName} , nobility = ${roomUser.nobility} , gender = ${roomUser.gender} , age = ${roomUser.age} , svipLevel = ${roomUser.svipLevel} , vip = ${roomUser.vip} , identityIdLevel = ${roomUser.identityIdLevel} , mountPreview = ${roomUser.mountPreview}")
            }
        }
        EventBus.getDefault().post(EventRefreshRoomSeatUI(true))
    }
}
