/*
 * Serializable pair of a CP flag and an optional animation URL.
 */
package com.bribemex.kisslive.room.model

import java.io.Serializable

data class RoomUserAnimation(
    var isCp: Boolean = false,
    var animationUrl: String? = null
) : Serializable
