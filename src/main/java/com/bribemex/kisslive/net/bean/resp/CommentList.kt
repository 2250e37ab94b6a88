/*
 * Mutable comment model that also carries local flags and can be copied into a ReplyDetail.
 */
package com.bribemex.kisslive.net.bean.resp

class CommentList {

    var commentId: Int? = null
    var createTimestamp: Long? = null
    var goodAmount: Int = 0
    var isGood: Boolean? = null
    /**
     * Both flags start false and are not copied by toReplyDetail.
     */
    var loadMoreHasClicked: Boolean = false
    var needShowGoodAnim: Boolean = false
    var replyId: Int? = null
    var replyList: ArrayList<ReplyDetail>? = null
    var replyNextCursor: String? = null
    var replyTotal: Int? = 0
    var textContent: String? = ""
    var toUserInfo: CommentOrReplyOwnerInfo? = null
    var userInfo: CommentOrReplyOwnerInfo? = null


    /**
     * Reads from the argument, not from this instance, copying replyId, userInfo, toUserInfo,
     * createTimestamp, goodAmount and textContent; commentId, isGood and the reply list, cursor
     * and total are dropped.
     */
    fun toReplyDetail(comment: CommentList): ReplyDetail {
        val replyDetail = ReplyDetail()
        replyDetail.replyId = comment.replyId
        replyDetail.userInfo = comment.userInfo
        replyDetail.createTimestamp = comment.createTimestamp
        replyDetail.goodAmount = comment.goodAmount
        replyDetail.textContent=comment.textContent
        replyDetail.toUserInfo = comment.toUserInfo
        return replyDetail
    }



}
