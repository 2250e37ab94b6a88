package com.bribemex.kisslive.eventbus

/**
 * description ： 将评论数传回动态列表界面 用于更新数据
 */
data class EventDynamicComment(var dynamicId: String? = null,
                          //true 评论 ，false 删除评论
                          var isAdd:Boolean? = null,
                          var count : Int =1
)
