/*
 * Carries an optional target user id that defaults to an empty string.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSendRelationInvite(
    var targetUserId : String? = ""
)
