/*
 * Pairs a CurrentUserInfo with a non-null list of Ranking entries.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespSVipRankingListContent(
    val currentUserInfo: CurrentUserInfo,
    val rankingList: List<Ranking>
)
