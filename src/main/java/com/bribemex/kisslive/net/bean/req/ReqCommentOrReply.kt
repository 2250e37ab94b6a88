/*
 * Request bean for a comment or reply; every option field is nullable and stays unset until the
 * caller fills it.
 */
package com.bribemex.kisslive.net.bean.req

import com.bribemex.kisslive.ui.activity.ReplyOptions

/**
 * 评论 用户ID 嗲用的评论需要回复的人的用户ID
 */
class ReqCommentOrReply : BaseReqEntity() {
    var options: Option = Option();

    class Option {
        var type: Int? = null
        var commentId: Int? = null
        var content: String? = null
        var toUserId: String? = null
        var dynamicId: String? = null
        var replyType: ReplyOptions? = null
        var replyId: Int? = null
    }

}
