/*
 * Setting whose isInvite defaults to one and roomId to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RPkSetting(
    val isInvite: Int = 1,
    val roomId: String? = null, // 直播间id
)
