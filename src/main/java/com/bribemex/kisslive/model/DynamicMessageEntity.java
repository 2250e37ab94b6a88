/*
 * Mutable holder for one message about a dynamic item. It records who acted (user id, nickname,
 * avatar), what was done (type, description, icon), the text, the time and the related ids. Each
 * field is private and reached only through a final getter and setter. Nothing is validated or
 * derived, so every getter returns exactly the value last stored, null included.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.Nullable;

public final class DynamicMessageEntity {
    @Nullable
    private String avatar;
    @Nullable
    private String bannerType;
    /**
     * Boxed so that an absent comment id can stay null instead of reading as 0. Callers that unbox
     * it must check for null first.
     */
    @Nullable
    private Integer commentId;
    @Nullable
    private String dynamicId;
    @Nullable
    private String msgId;
    @Nullable
    private String msgType;
    @Nullable
    private String nickName;
    /**
     * Starts as an empty string, like operateTypeIcon and dynamicSender. A new instance therefore
     * reads "" for these three fields while the other String fields read null.
     */
    @Nullable
    private String operateTypeDesc = "";
    @Nullable
    private String operateTypeIcon = "";
    @Nullable
    private String textContent;
    @Nullable
    private String time;
    @Nullable
    private String userId;
    @Nullable
    private String dynamicSender = "";

    @Nullable
    public final String getAvatar() {
        return avatar;
    }

    @Nullable
    public final String getBannerType() {
        return bannerType;
    }

    @Nullable
    public final Integer getCommentId() {
        return commentId;
    }

    @Nullable
    public final String getDynamicId() {
        return dynamicId;
    }

    @Nullable
    public final String getDynamicSender() {
        return dynamicSender;
    }

    @Nullable
    public final String getMsgId() {
        return msgId;
    }

    @Nullable
    public final String getMsgType() {
        return msgType;
    }

    @Nullable
    public final String getNickName() {
        return nickName;
    }

    @Nullable
    public final String getOperateTypeDesc() {
        return operateTypeDesc;
    }

    @Nullable
    public final String getOperateTypeIcon() {
        return operateTypeIcon;
    }

    @Nullable
    public final String getTextContent() {
        return textContent;
    }

    @Nullable
    public final String getTime() {
        return time;
    }

    @Nullable
    public final String getUserId() {
        return userId;
    }

    public final void setAvatar(@Nullable String avatar) {
        this.avatar = avatar;
    }

    public final void setBannerType(@Nullable String bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Accepts null, which the getter then returns as is. Nothing here turns it into 0.
     */
    public final void setCommentId(@Nullable Integer commentId) {
        this.commentId = commentId;
    }

    public final void setDynamicId(@Nullable String dynamicId) {
        this.dynamicId = dynamicId;
    }

    /**
     * Null is stored as given and replaces the empty-string default. Nothing here turns it back
     * into "", so readers of these three fields must handle both null and "".
     */
    public final void setDynamicSender(@Nullable String dynamicSender) {
        this.dynamicSender = dynamicSender;
    }

    public final void setMsgId(@Nullable String msgId) {
        this.msgId = msgId;
    }

    public final void setMsgType(@Nullable String msgType) {
        this.msgType = msgType;
    }

    public final void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    public final void setOperateTypeDesc(@Nullable String operateTypeDesc) {
        this.operateTypeDesc = operateTypeDesc;
    }

    public final void setOperateTypeIcon(@Nullable String operateTypeIcon) {
        this.operateTypeIcon = operateTypeIcon;
    }

    public final void setTextContent(@Nullable String textContent) {
        this.textContent = textContent;
    }

    public final void setTime(@Nullable String time) {
        this.time = time;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }
}
