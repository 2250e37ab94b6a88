/*
 * Pairs navigation targets with string codes, and fromValue maps an incoming code back to its
 * target.
 */
package com.bribemex.kisslive.util.enum_

enum class NavEntity(val value: String) {
    //我的背包
    MY_BAG("12"),

    //老版本
    OLD_VERSION("30"),

    //热身
    WARMUP("32"),

    //Banner 路由
    BANNER_ENTITY("33"),
    RANDOM_GET_ROOM("34"),
    OPEN_PAY("35"),

    //我的钱包/充值
    OPEN_PAY_WALLET("36"),

    //话题列表
    TOPIC_LIST("37"),

    /**以下是VIP路由*/
    //开通VIP首页
    SVIP_HOME("38"),

    //VIP排行榜
    SVIP_RANKING("39"),

    //SVip 介绍页面
    SVIP_DETAILS("40"),


    //我的装扮
    MY_DRESS("41"),

    //房间外打开房间游戏主页
    ROOM_OUT_OPEN_GAME("42"),
    TO_LOGIN("43"),
    CLOSE_APP("44"),
    INTENT_ROOM_DRESS("45"),
    INTENT_COMMENT_DETAIL("46"),
    ;

    companion object {
        /**
         * Returns the first constant whose code equals the string: fromValue("36") gives
         * OPEN_PAY_WALLET, and an unknown code gives null.
         */
        fun fromValue(value: String) = NavEntity.values().firstOrNull { it.value == value }
    }
}
