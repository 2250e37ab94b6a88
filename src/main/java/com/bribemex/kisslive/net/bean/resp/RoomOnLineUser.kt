/*
 * Immutable holder for one online user in a room; each field has a default of empty string, zero
 * or false, so it can be built without arguments.
 */
package com.bribemex.kisslive.net.bean.resp

data class RoomOnLineUser(
    val userLabelImageUrl: String = "",
    val mountPreview: String = "",
    val nobility: Int = 0,
    val officialImg: String = "",
    val role: String = "",
    val gender: String = "",
    val headImg: String = "",
    val nickName: String ="",
    val identityIdLevel: Int=0,
    val vip: String="",
    val userId: String="",
    val age: String="",
    val receiveLevel: Int = 0,
    // 是否被禁言
    val isMicMuted: Boolean =false
)
