/*
 * Wraps an optional invite payload under content, which is null by default.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSendRelationInviteEntity(
    val content: RespSendRelationInvite? = null
)
