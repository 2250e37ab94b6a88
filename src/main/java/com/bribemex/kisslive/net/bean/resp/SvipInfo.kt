package com.bribemex.kisslive.net.bean.resp

/**
 * lastLevelInfo is the only mutable field and defaults to null, yet it still counts in equals and
 * hashCode.
 */
data class SvipInfo(
    val id: Int, // id
    val expirationTime: Long = 0, // 到期时间
    val isObtained: Boolean, // 有此等级
    val level: Int, // 等级
    val privilegesIdList: Set<Int>, // 此等级的特权id列表
    val accumulatedScore: Int, // 本等级对应的累计积分
    val mineScore: Int, // 我的积分
    val requiredScore: Int, // 本等级所需的积分
    val showBackground: String, // 代表等级的展示背景
    val showName: String, // 代表等级的名字
    val showImage: String, // 代表等级的展示图片
    val requiredTotalScore: Int,

    var lastLevelInfo: SvipInfo? = null,
)
