/*
 * Holds a single integer flag, which defaults to zero.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RInviteData(
    val flag: Int = 0
)
