/*
 * Holds the relationship between two users, A and B, linked in a room: their ids, names and heads,
 * effect and background images, intimacy progress, bound days and rewards.
 */
package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

/**
 * Most strings default to empty, but levelIconImage and levelIconBg default to null. Every string
 * stays nullable, so callers must handle both null and empty. Counters start at zero.
 */
data class RespRoomConnectRelationInfo(
    var relationType: String? = "",
    var userIdA: String? = "", // 用户ID
    var relationshipEffectsIcon1: String? = "", // 关系特效图标1
    var userHeadB: String? = "", // 图像
    var userIdB: String? = "", // 用户ID
    var relationshipEffectsIcon2: String? = "", // 关系特效图标2
    var userHeadA: String? = "", // 图像
    var userNameB: String? = "", // 用户名
    var userNameA: String? = "", // 用户名
    var currentExp: Int = 0, // 当前亲密值
    var currentLevelMaxExp: Int = 0, // 当前等级最大亲密值
    var relationDays: Int = 0, // 已绑定天数
    var relationshipBackground: String? = "", // 关系背景
    var relationshipEffectsImage: String? = "", // 关系特效图片
    var ruleDetailJumpUrl: String? = "", //规则详情跳转地址
    var currentRelationLevel: String? = "", // 当前关系等级
    var relationRewardList: List<RelationReward>? = arrayListOf(),
    var levelIconImage: String? = null,
    var levelIconBg: String? = null,
) : Serializable {


}
