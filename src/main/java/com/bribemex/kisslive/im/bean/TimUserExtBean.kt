/*
 * Immutable Gson-mapped record of a user's extra IM profile fields. Each property matches its JSON
 * key, except sVip, which is mapped to sVipLevel. Implementing java.io.Serializable lets instances
 * be passed wherever serialization is required.
 */
package com.bribemex.kisslive.im.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TimUserExtBean(

    @SerializedName("headDressAnimationUrl")
    val headDressAnimationUrl: String ,

    @SerializedName("headDressImageUrl")
    val headDressImageUrl: String ,

    @SerializedName("gender")
    val gender: String ,

    /**
     * 贵族等级
     */
    @SerializedName("nobility")
    val nobility: Int,

    @SerializedName("sVip")
    val sVipLevel: Int ,

    /**
     * 用户身份等级
     */
    @SerializedName("identityIdLevel")
    val identityIdLevel: Int ,

    @SerializedName("msgType")
    val msgType: Int

): Serializable{

}
