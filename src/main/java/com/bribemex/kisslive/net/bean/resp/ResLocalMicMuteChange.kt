/*
 * Message and integer code pair; the code defaults to -1 and the message to empty.
 */
package com.bribemex.kisslive.net.bean.resp

data class ResLocalMicMuteChange(
    val msg: String? = "",
    val code: Int? = -1
)
