/*
 * Wraps a non-nullable content list of details entries, with no default.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipDetailsList(
    val content: List<RespSVipDetailsListContent>
)
