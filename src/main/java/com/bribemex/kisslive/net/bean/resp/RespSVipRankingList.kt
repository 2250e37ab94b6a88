/*
 * Wraps a single non-null RespSVipRankingListContent in the content property.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipRankingList(
    val content: RespSVipRankingListContent
)
