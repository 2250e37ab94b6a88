/*
 * Serializable holder for an IM user's id, nick name, face URL and optional raw extension bytes.
 */
package com.bribemex.kisslive.im.bean

import java.io.Serializable

data class TimUserInfoBean(
    val userId:String,
    val nickName:String,
    val faceUrl:String,
    val ext: ByteArray?
):Serializable{



}
