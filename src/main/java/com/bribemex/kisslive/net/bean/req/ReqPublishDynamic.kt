/*
 * Request bean for publishing a dynamic; the media, text, activity, topic and location fields
 * start null.
 */
package com.bribemex.kisslive.net.bean.req

/**
 * 发表动态需要的参数
 */
class ReqPublishDynamic : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var type: String? = null
        var imgContent: String? = null
        var fileDimensionsArray: String? = null
        var textContent: String? = null
        var videoCover: String? = null
        var activityCode: String? = null
        var activityId: String? = null
        var activityContent: String? = null
        var activityScore: Int? = null
        var topicId: String? = null
        var location: String? = null
        var longitude: Double? = null
        var latitude: Double? = null
        var textTitle: String? = null
        /**
         * visibility, commentPermission and videoDuration default to 0 rather than null, so they
         * hold a value even when the caller never sets them.
         */
        var visibility: Int? = 0
        var commentPermission: Int? = 0
        var videoDuration: Long? = 0
    }

}
