/*
 * Bundles four nullable values: commentId, replyId, a ReplyDetail and an isAdd flag. There is no
 * constructor that takes them, so they are set one at a time through setters. Any of them may be
 * null when read.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.net.bean.resp.ReplyDetail;

import org.jetbrains.annotations.Nullable;

public final class EventDelReply {
    @Nullable
    private Integer commentId;
    @Nullable
    private ReplyDetail replyData;
    @Nullable
    private Integer replyId;
    @Nullable
    private Boolean isAdd;

    @Nullable
    public final Integer getCommentId() {
        return this.commentId;
    }

    @Nullable
    public final ReplyDetail getReplyData() {
        return this.replyData;
    }

    @Nullable
    public final Integer getReplyId() {
        return this.replyId;
    }

    /**
     * Returns a boxed Boolean, so Boolean.TRUE.equals(isAdd()) avoids a NullPointerException when
     * the flag was never set.
     */
    @Nullable
    public final Boolean isAdd() {
        return this.isAdd;
    }

    public final void setAdd(@Nullable Boolean isAdd) {
        this.isAdd = isAdd;
    }

    public final void setCommentId(@Nullable Integer commentId) {
        this.commentId = commentId;
    }

    public final void setReplyData(@Nullable ReplyDetail replyData) {
        this.replyData = replyData;
    }

    public final void setReplyId(@Nullable Integer replyId) {
        this.replyId = replyId;
    }
}
