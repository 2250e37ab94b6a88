/*
 * Bean for one reply. It holds the author and the target user as CommentOrReplyOwnerInfo, the
 * parent comment id and comment owner id, the reply's own id, its text, a goodAmount count and a
 * creation timestamp. Values move in and out only through the getters and setters.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class ReplyDetail {
    /**
     * Null until set, so callers need a null check before reading nested values such as
     * getNickName().
     */
    @Nullable
    private CommentOrReplyOwnerInfo toUserInfo;
    /**
     * commentId and replyId have no initializer and start null, while createTimestamp, goodAmount
     * and textContent start at 0L, 0 and the empty string.
     */
    @Nullable
    private Integer commentId;
    @Nullable
    private Long createTimestamp = 0L;
    @Nullable
    private Integer goodAmount = 0;
    @Nullable
    private String textContent = "";
    @Nullable
    private Integer replyId;
    @Nullable
    private String commentOwnerId;
    @Nullable
    private CommentOrReplyOwnerInfo userInfo;

    @Nullable
    public final Integer getCommentId() {
        return this.commentId;
    }

    @Nullable
    public final String getCommentOwnerId() {
        return this.commentOwnerId;
    }

    @Nullable
    public final Long getCreateTimestamp() {
        return this.createTimestamp;
    }

    @Nullable
    public final Integer getGoodAmount() {
        return this.goodAmount;
    }

    @Nullable
    public final Integer getReplyId() {
        return this.replyId;
    }

    @Nullable
    public final String getTextContent() {
        return this.textContent;
    }

    @Nullable
    public final CommentOrReplyOwnerInfo getToUserInfo() {
        return this.toUserInfo;
    }

    @Nullable
    public final CommentOrReplyOwnerInfo getUserInfo() {
        return this.userInfo;
    }

    public final void setCommentId(@Nullable Integer commentId) {
        this.commentId = commentId;
    }

    public final void setCommentOwnerId(@Nullable String commentOwnerId) {
        this.commentOwnerId = commentOwnerId;
    }

    /**
     * Accepts null, which replaces the 0L default; unboxing the getter's result to long then
     * throws NullPointerException.
     */
    public final void setCreateTimestamp(@Nullable Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public final void setGoodAmount(@Nullable Integer goodAmount) {
        this.goodAmount = goodAmount;
    }

    public final void setReplyId(@Nullable Integer replyId) {
        this.replyId = replyId;
    }

    public final void setTextContent(@Nullable String textContent) {
        this.textContent = textContent;
    }

    public final void setToUserInfo(@Nullable CommentOrReplyOwnerInfo toUserInfo) {
        this.toUserInfo = toUserInfo;
    }

    public final void setUserInfo(@Nullable CommentOrReplyOwnerInfo userInfo) {
        this.userInfo = userInfo;
    }
}
