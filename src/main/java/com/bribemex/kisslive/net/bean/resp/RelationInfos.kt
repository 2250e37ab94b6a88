package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

// 定义数据类
data class RelationInfos(
    var relationId: String? = null,// 关系ID
    var userId: String? = null, // 被关系userId
    var identityId: String? = null , // 唯一标识
    var nickName: String? =null, // 用户名称
    var headImg: String?=null,  //用户头像
    var avatarFrame: String?=null, //头像框
    var createTime: Long = 0, // 创建时间
    var relationType: String ?=null, // 关系类型
    var level : Int?=null, // 关系等级
    var keepDay : String?=null, // 关系维持时间
    var isVisible: Boolean = true, // 是否可见
    var roomEffect: String? = null,
    var roomEffect2:String?=null,
    var backGround3:String?=null,
    var seatEffect: String? = null,//座位特效
    var levelImage: String? = null, //等级图片
    var score:Double?=null,//数值
    var levelIconImage: String? = null, //等级图标
    var levelIconBg: String? = null //等级图标背景
) : Serializable{
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it, and copy() resets it
     * to "".
     */
    var leftHeadImg: String = ""                    //左侧头像
    /**
     * Like leftHeadImg, it is never null, starts empty and is left out of equality.
     */
    var leftNickName: String = ""                   //左侧昵称
}
