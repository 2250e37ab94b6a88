/*
 * An event that pairs a post id with its like flag, and both stay mutable.
 */
package com.bribemex.kisslive.eventbus

/**
 * description ： 将点赞状态传回动态列表界面 用于更新数据
 */
class EventDynamicGood(dynamicId: String,
                       var isGood:Boolean
) {
    /**
     * The constructor requires an id, but this property is nullable, so a holder may later clear
     * it.
     */
    var dynamicId: String? = dynamicId
}
