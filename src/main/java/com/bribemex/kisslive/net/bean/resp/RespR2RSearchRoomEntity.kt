/*
 * Wraps a single nullable RespR2RSearchRoom entry, rather than a list; content defaults to null.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RSearchRoomEntity(
    val content: RespR2RSearchRoom? = null,

    )
