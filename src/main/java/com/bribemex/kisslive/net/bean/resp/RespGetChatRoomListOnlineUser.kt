/*
 * Wraps a chat room's online users together with its room id; the user list is read from the JSON
 * key content.
 */
package com.bribemex.kisslive.net.bean.resp

import com.google.gson.annotations.SerializedName

data class RespGetChatRoomListOnlineUser(
    @SerializedName("content")
    private val _listOnlineUser: List<RoomOnLineUser>? = null,
    val roomId: String? = null
) {
    /**
     * Returns a new copy on each call, or an empty list when content was absent or null.
     */
    val listOnlineUser: List<RoomOnLineUser>
        get() = _listOnlineUser?.toList() ?: listOf()
}
