/*
 * Room invitation info: gold and club online user count, both kept as strings that default to
 * empty.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespGetRoomInvitationInfo(
    val gold: String? = "",
    val clubOnlineUserNum: String? = ""
)
