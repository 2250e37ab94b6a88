/*
 * Holds one room's relation data for a left and a right user: their IDs, room and seat effect
 * strings, dismissal flags and a version, all nullable.
 */
package com.bribemex.kisslive.room.model

import java.io.Serializable

/**
 * Implements Serializable so the object can go through Java serialization, and every field
 * defaults to null.
 */
data class RoomUserRelation(
    /**数据版本*/
    var version: String? = null,
    var currentUserId: String? = null,
    var leftUserId: String? = null,
    var rightUserId: String? = null,
    /**左侧用户，共享特效展示*/
    var leftRoomEffect: String? = null,
    /**固定在房间左侧展示*/
    var leftRoomEffect2: String? = null,
    /**左侧用户，座位特效展示*/
    var leftSeatEffect: String? = null,
    var rightRoomEffect: String? = null,
    var rightRoomEffect2: String? = null,
    var rightSeatEffect: String? = null,
    /**
     * 左侧用户是否可解除关系
     */
    var leftRelationDismiss: Boolean? = null,
    var rightRelationDismiss: Boolean? = null,
):Serializable
