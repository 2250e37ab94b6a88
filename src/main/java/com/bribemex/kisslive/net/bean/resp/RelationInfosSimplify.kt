package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

// 定义数据类
data class RelationInfosSimplify(
    var userId: String? = null, // 被关系userId
    var headImg: String?=null,  //用户头像
    var roomEffect: String? = null,
    var roomEffect2:String?=null,
    var seatEffect: String? = null//座位特效
) : Serializable
