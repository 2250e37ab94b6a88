/*
 * Mutable settings holder for a BaiShun setup, nesting a BaiShunGameConfig.
 */
package com.bribemex.kisslive.net.bean.entity

/**
 * Every parameter has a default, so BaiShunConfig() needs no arguments.
 */
data class BaiShunConfig(
    var appChannel: String? = "",
    var appId : Long = 0,
    var userId: String? = "",
    var code: String? = "",
    var roomId: String? = "",
    var gameMode: String? = "3",
    var language: String? = "0",
    var gameConfig: BaiShunGameConfig? = BaiShunGameConfig(),
    var gsp: Int = 101

)
