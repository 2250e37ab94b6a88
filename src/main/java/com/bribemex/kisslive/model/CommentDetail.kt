/*
 * Adapts a comment and its author into a DynamicEntity, so a comment can be shown with the same
 * model as a post. The comment supplies the id, time, text and like data, and the owner info
 * supplies the user id, avatar and nickname.
 */
package com.bribemex.kisslive.model

import com.bribemex.kisslive.net.bean.resp.CommentOrReplyOwnerInfo

class CommentDetail {
    var commentInfo: CommentInfo? = null
    var userInfo: CommentOrReplyOwnerInfo? = null

    //转换成 DynamicEntity 数据
    fun toDynamicEntity(): DynamicEntity {
        val dynamicEntity = DynamicEntity()
        dynamicEntity.userId = userInfo?.userId
        // The numeric comment id becomes the entity's string dynamicId, which is null when
        // commentInfo or its id is missing.
        dynamicEntity.dynamicId = commentInfo?.commentId?.toString()
        dynamicEntity.avatar = userInfo?.headImg
        dynamicEntity.nickName = userInfo?.nickName
        dynamicEntity.publishTimestamp = commentInfo?.createTimestamp
        // A missing commentInfo and a false or null like state both give "0".
        dynamicEntity.isGood = if (commentInfo?.isGood == true) "1" else "0"
        dynamicEntity.textContent = commentInfo?.textContent
        // A missing comment gives 0 rather than null, because goodAmount is a non-null Int.
        dynamicEntity.goodAmount = commentInfo?.goodAmount ?: 0
        return dynamicEntity
    }
}
