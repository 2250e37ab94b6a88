/*
 * Wraps optional total contribution data as content, defaulting to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RPkTotalContribute(
    val content: RespR2RPkTotalContributeData? = null
)
