/*
 * Decides whether an incoming IM group ID belongs to the current room by comparing it for equality
 * with RoomDataCenter's roomId.
 */
@file:JvmName("ChatMessageManagerKt")

package com.bribemex.kisslive.im.manager

import com.bribemex.kisslive.room.data.RoomDataCenter

/**
 * 检查接受到的IM消息的群ID是不是当前房间的群ID
 */
fun checkGroupId(groupId: String?): Boolean {
    return RoomDataCenter.getInstance().roomId == groupId
}
