/*
 * Wraps a nullable list of RespR2RSearchRoom entries; content defaults to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RRandomRoomEntity(
    val content: MutableList<RespR2RSearchRoom>? = null,

    )
