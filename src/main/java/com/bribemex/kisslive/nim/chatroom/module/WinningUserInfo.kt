/*
 * One winner's user id, prize image and prize amount, each optional.
 */
package com.bribemex.kisslive.nim.chatroom.module

import java.io.Serializable

data class WinningUserInfo(
    val userId: String? = null,
    val prizeImage: String? = null,
    val prizeAmount: Int? = null
) : Serializable
