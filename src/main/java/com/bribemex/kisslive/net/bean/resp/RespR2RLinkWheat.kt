/*
 * Invite record whose inviteTime defaults to one and flag to zero.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RLinkWheat(
    val inviteId: String? = null,
    val inviteTime: Int = 1,
    val flag: Int = 0,
    val userId: String = ""
)
