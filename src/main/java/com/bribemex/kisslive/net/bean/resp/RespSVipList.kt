/*
 * Wraps a single non-null RespSVipListContent in the content property.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipList(
    val content: RespSVipListContent
)
