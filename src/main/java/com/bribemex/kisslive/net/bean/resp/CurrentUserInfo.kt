/*
 * Immutable holder of one user's rank, score, coin difference, level and identity strings, without
 * logic.
 */
package com.bribemex.kisslive.net.bean.resp

data class CurrentUserInfo(
    val prevUserCoinsDiff: Int,
    val rank: Int,
    val score: Int,
    val svipLevel: Int,
    val userHead: String,
    val userId: String,
    val userIdentityId: String,
    val userName: String
)
