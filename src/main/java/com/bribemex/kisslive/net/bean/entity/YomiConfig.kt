/*
 * Gson-mapped data holder for a Yomi session's user, room, merchant and display settings.
 */
package com.bribemex.kisslive.net.bean.entity

import com.google.gson.annotations.SerializedName

data class YomiConfig(
    @SerializedName("userId")
    var userId: String = "",
    @SerializedName("headURL")
    var headURL: String = "",
    @SerializedName("code")
    var code: String = "",
    @SerializedName("gameMode")
    var gameMode: String = "",
    @SerializedName("language")
    var language: String = "",
    @SerializedName("currencyIcon")
    var currencyIcon: String = "", // 货币icon
    @SerializedName("merchantId")
    var merchantId: String = "",
    @SerializedName("platform")
    var platform: String = "",
    @SerializedName("roomId")
    var roomId: String = "",
    @SerializedName("merchantPayload")
    var merchantPayload: String = ""
)
