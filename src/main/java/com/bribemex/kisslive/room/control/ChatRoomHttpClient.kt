package com.bribemex.kisslive.room.control

/**
 * Link addresses of a chat room entered in NIM's independent mode. The server hands each room's
 * link servers as addresses (RespChatRoom.roomAddress); NIM links to "host:port".
 */
object ChatRoomHttpClient {
    @JvmStatic
    fun getChatRoomHttpAddress(ip: String, roomId: String?, accountId: String?): String {
        return ip.substringAfter("://").substringBefore('/')
    }
}
