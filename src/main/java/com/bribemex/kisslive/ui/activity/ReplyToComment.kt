/*
 * Puts the detail screen into reply mode for one comment: opens the keyboard, names the target
 * user in the input hint, and builds the request the activity holds.
 */
package com.bribemex.kisslive.ui.activity

import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.req.ReqCommentOrReply
import com.bribemex.kisslive.net.bean.resp.CommentList
import com.google.android.material.textfield.TextInputEditText

fun replyToComment(activity:DynamicActivity,commentData: CommentList){
        activity.showKeyboard()
        //设置hint，指明要回复谁的评论
        activity.findViewById<TextInputEditText>(R.id.comment_edit)?.hint = String.format(
            activity.getString(R.string.dynamic_reply_to), commentData.userInfo?.nickName)
        // A new request is built on each call, so replying to another comment replaces any earlier
        // target.
        val reqCommentOrReply = ReqCommentOrReply()
        //动态id
        reqCommentOrReply.options.dynamicId = activity.presenter?.dynamicId
        //评论id
        reqCommentOrReply.options.commentId = commentData.commentId
        //被回复者id
        reqCommentOrReply.options.toUserId = commentData.userInfo?.userId
        //针对评论的回复
        reqCommentOrReply.options.replyType = ReplyOptions.REPLY_COMMENT
        reqCommentOrReply.options.type = 1
        // This function only stores the request on the activity and sends nothing itself.
        activity.reqCommentOrReply = reqCommentOrReply
}
