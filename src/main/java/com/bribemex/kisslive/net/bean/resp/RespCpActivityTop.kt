/*
 * User id and head image pair, both null when not supplied.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespCpActivityTop(
    val userId: String? = null,
    val headImg: String? = null
)
