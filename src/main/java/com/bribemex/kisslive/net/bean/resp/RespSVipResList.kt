/*
 * Wraps a RespSVipResListContent that may be null, unlike the other wrappers here.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipResList(
    val content: RespSVipResListContent?
)
