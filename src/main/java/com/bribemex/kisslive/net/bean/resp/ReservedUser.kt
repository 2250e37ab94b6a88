/*
 * Reserved user's profile fields; only the age is non-nullable, while the other fields may be
 * null.
 */
package com.bribemex.kisslive.net.bean.resp

data class ReservedUser(
    val userAge: Int,
    val userHead: String?,
    val userId: String?,
    val userName: String?,
    val userSex: String?
)
