/*
 * Holds one feed post for display: author, topic, text, images or video, like, comment and share
 * counts, activity banner data and UI flags for the like animation and video autoplay. The class
 * is Serializable, so Java serialization only succeeds when the objects in its fields, such as the
 * TopicEntity and the UserEntity list, can be serialized too. The only derived value is
 * publishTimeString, which turns publishTimestamp into display text.
 */
package com.bribemex.kisslive.model

import cn.dranovel.other.utils.OtherTools
import java.io.Serializable

class DynamicEntity : Serializable {
    var topic: TopicEntity? = null
    var textTitle: String? = null
    var textContent: String?=null
    var imgContent: ArrayList<String>? = null
    var videoCover: String? = null
    var fileDimensionsList: String? = null
    var publishTimestamp: Long? = 0L
    var goodAmount: Int = 0
    var commentAmount: Int = 0
    var shareAmount: Int = 0
    var goodList:List<UserEntity>?=null
    var isAttention: String? = null
    var commentPermission: Int = 0
    var isGood:String?=null  //0代表还没点赞, 1是已经点赞
    var visibility: Int = 0
    var commentAble: Boolean?=null
    var location:String?=null  //该条动态发布的地点
    var needShowGoodAnim = false   //标记是否需要展示点赞动画
    var needPlayVideo = false   //视频是否需要自动播放
    var type:String?=null
    var videoDuration:Long?=null //视频或音频时长
    var videoPosition:Long = 0L  //视频的播放位置
    var activityId:String?=null   //活动id
    var activityScore:String = ""    //活动积分
    var activityContent:String = "" //活动文字描述
    var activityImgUrl:String = ""   //活动的banner
    var activityScoreImgUrl:String ="" //活动积分图标
    var activityUrl:String = ""

    var inRoomId:String?=null
    var userId:String?=null
    var userIdentityId: String? = null
    var dynamicId:String?=null
    var avatar:String?=null
    var nickName:String?=null

    /**
     * Returns "" when the timestamp is null or not positive, so the default 0L shows no time.
     * Otherwise the pattern depends on OtherTools.isToday: "HH:mm" when it reports today, and
     * "yyyy-MM-dd" for any other day.
     */
    val publishTimeString: String
        get() {
            if (publishTimestamp != null && publishTimestamp!! > 0L) {
                return if (OtherTools.isToday(publishTimestamp!!)) {
                    OtherTools.formatUTC(publishTimestamp!!, "HH:mm")
                } else {
                    OtherTools.formatUTC(publishTimestamp!!, "yyyy-MM-dd")
                }
            }
            return ""
        }
}
