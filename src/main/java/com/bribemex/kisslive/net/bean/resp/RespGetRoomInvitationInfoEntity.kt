/*
 * Envelope whose content field carries the room invitation info, or null when missing.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespGetRoomInvitationInfoEntity(
    val content: RespGetRoomInvitationInfo? = null
)
