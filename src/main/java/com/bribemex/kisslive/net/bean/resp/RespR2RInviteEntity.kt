/*
 * Wraps optional invite data as content, defaulting to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RInviteEntity(
    val content: RespR2RInviteData? = null
)
