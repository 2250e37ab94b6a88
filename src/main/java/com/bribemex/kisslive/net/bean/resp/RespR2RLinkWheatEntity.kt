/*
 * Wraps an optional RespR2RLinkWheat as content, defaulting to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RLinkWheatEntity(
    val content: RespR2RLinkWheat? = null
)
