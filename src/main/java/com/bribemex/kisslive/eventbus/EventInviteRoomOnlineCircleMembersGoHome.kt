package com.bribemex.kisslive.eventbus

import java.io.Serializable

/* 房间在线朋友圈成员，邀请我回主页 */
data class EventInviteRoomOnlineCircleMembersGoHome
(
		val roomId: String,
		val roomImage: String?,
		val roomName: String?,
		val roomIdentityId: String?,
		val inviterUserHead: String?
) : Serializable
