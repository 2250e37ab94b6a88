package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

/**
 * 礼物实体类
 */
data class GiftInfoEntity(
    val countDownDt: Long? = null,
    val tabId: String? = null,
    val image: String? = null,
    val goldPrice: Int? = null,
    val isGold: String? = null,
    val isCrystal: String? = null,
    val vipLevel: Int? = null,
    val crystalPrice: Int? = null,
    val id: String? = null,
    val nobilityLevel: Int? = null,
    val roomLevel: Int? = null,
    val labelImg: String? = null,
    val isGoldLuckyBox: String? = null,
    var isContinue: String = "0",
    var animationName: String = "",
    var animationUrl: String = "",
    var type: String = "",
    var downloadState: Int = 0,
    var progress: Int = 0
): Serializable
