/*
 * Holds one log entry for a room: operator and user fields, status, type and insdt, each nullable
 * with blank or zero defaults.
 */
package com.bribemex.kisslive.net.bean.resp

data class KickOutLog(
    val insdt: Long? = 0,
    val operatorHeadImgUrl: String? = "",
    val operatorId: String? = "",
    val operatorIdentityId: String? = "",
    var operatorNickName: String? = "",
    val roomId: String? = "",
    val status: String? = "",
    val type: Int? = 0,
    val userHeadImgUrl: String? = "",
    val userId: String? = "",
    val userIdentityId: String? = "",
    var userNickName: String? = "",
)
