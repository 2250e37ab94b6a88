/*
 * Mutable holder for one comment on a dynamic post: the sender, id, text, like state and count,
 * and creation time. Every field is a nullable wrapper exposed through plain getters and setters.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.Nullable;

public final class CommentInfo {
    @Nullable
    private String dynamicSender;//发布动态用户ID
    @Nullable
    private Integer commentId;//评论ID
    @Nullable
    private String textContent;
    /**
     * isGood has no default, so it stays null until set. Auto-unboxing it to boolean while it is
     * null throws a NullPointerException.
     */
    @Nullable
    private Boolean isGood;//点赞
    /**
     * goodAmount and createTimestamp start at 0 rather than null, but the setters accept null, so
     * the getters can still return null.
     */
    @Nullable
    private Integer goodAmount = 0;//点赞数量
    @Nullable
    private Long createTimestamp = 0L;//创建时间

    @Nullable
    public final Integer getCommentId() {
        return commentId;
    }

    @Nullable
    public final Long getCreateTimestamp() {
        return createTimestamp;
    }

    @Nullable
    public final String getDynamicSender() {
        return dynamicSender;
    }

    @Nullable
    public final Integer getGoodAmount() {
        return goodAmount;
    }

    @Nullable
    public final String getTextContent() {
        return textContent;
    }

    @Nullable
    public final Boolean isGood() {
        return isGood;
    }

    public final void setCommentId(@Nullable Integer commentId) {
        this.commentId = commentId;
    }

    public final void setCreateTimestamp(@Nullable Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public final void setDynamicSender(@Nullable String dynamicSender) {
        this.dynamicSender = dynamicSender;
    }

    /**
     * The setter is named setGood, while the matching getter is isGood.
     */
    public final void setGood(@Nullable Boolean isGood) {
        this.isGood = isGood;
    }

    public final void setGoodAmount(@Nullable Integer goodAmount) {
        this.goodAmount = goodAmount;
    }

    public final void setTextContent(@Nullable String textContent) {
        this.textContent = textContent;
    }
}
