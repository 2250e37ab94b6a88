/*
 * A ranking row whose seven fields are all required, non-nullable and read-only, with no defaults.
 */
package com.bribemex.kisslive.net.bean.resp

data class Ranking(
    val rank: Int,
    val score: Int,
    val svipLevel: Int,
    val userHead: String,
    val userId: String,
    val userIdentityId: String,
    val userName: String
)
