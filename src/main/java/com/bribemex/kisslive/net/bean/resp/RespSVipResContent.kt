/*
 * Holds an Int level, five non-null image strings and four RespSVipColors fields, for user name,
 * user id, room name and room id, each of which may be null.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipResContent(
    val level: Int,
    val achievementImage: String,
    val labelImage: String,
    val achievementAnimatedImage: String,
    val personalPageBackgroundImage: String,
    val enterRoomFloatingScreenImage: String,
    val userNameColorInfo: RespSVipColors?,
    val userIdColorInfo: RespSVipColors?,
    val roomNameColorInfo: RespSVipColors?,
    val roomIdColorInfo: RespSVipColors?,
)
