/*
 * Holds one room's identifiers, image, name and flag; the strings default to null and flag
 * defaults to zero.
 */
package com.bribemex.kisslive.net.bean.resp

data class RespR2RSearchRoom(
    val identityId: String? = null,
    val roomImg: String? = null,
    val userId: String? = null,
    val roomId: String? = null,
    val roomName: String? = null,
    val flag: Int = 0,


    )
