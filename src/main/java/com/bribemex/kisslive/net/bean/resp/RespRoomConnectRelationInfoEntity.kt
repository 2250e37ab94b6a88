/*
 * Wraps one relation record in nullable content, null by default.
 */
package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

data class RespRoomConnectRelationInfoEntity(
    val content: RespRoomConnectRelationInfo? = null,
) : Serializable
