/*
 * Immutable creator profile in which only userAge is non-null.
 */
package com.bribemex.kisslive.net.bean.resp

data class CreatorUserInfo(
    val userAge: Int,
    val userHead: String?,
    val userId: String?,
    val userName: String?,
    val userSex: String?
)
