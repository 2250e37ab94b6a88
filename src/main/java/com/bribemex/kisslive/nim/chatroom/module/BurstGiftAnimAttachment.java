/*
 * Reads a burst-gift animation event from a JSONObject into nullable string fields plus an
 * optional LuckGoldsInfo, and exposes them through getters and setters. parseData is the only path
 * that fills the fields from incoming data. packData writes none of them, so values given to the
 * setters never leave the instance through packing. The constructor fixes the type constant as
 * burstGiftView.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BurstGiftAnimAttachment extends CustomAttachment {

    @Nullable
    private String fromUserId;
    @Nullable
    private String toUserId;
    @Nullable
    private String animationUrl;
    @Nullable
    private String times;
    @Nullable
    private String fromUserHeadImg;
    @Nullable
    private String continueId;
    @Nullable
    private String continueTimes;
    @Nullable
    private String nickName;
    /**
     * Unlike the string fields, which parseData resets to null on every call, this keeps its old
     * value when the incoming object has no resultInfo key.
     */
    @Nullable
    private LuckGoldsInfo resultInfo;

    @Override
    public void parseData(@Nullable JSONObject object) {
        this.fromUserId = object != null ? object.getString("userId") : null;
        this.toUserId = object != null ? object.getString("targetUserIds") : null;
        this.animationUrl = object != null ? object.getString("animationUrl") : null;
        this.times = object != null ? object.getString("times") : null;
        this.fromUserHeadImg = object != null ? object.getString("userHeadImg") : null;
        this.continueId = object != null ? object.getString("continueId") : null;
        this.continueTimes = object != null ? object.getString("continueTimes") : null;
        this.nickName = object != null ? object.getString("nickName") : null;

        // fastjson's getString turns a nested object into its JSON text, which is passed to
        // GsonManager.parseJson2Bean to build the LuckGoldsInfo. For example, an input with a
        // resultInfo object yields a new bean, while an input without the key leaves the previous
        // bean in place.
        if (object != null && object.containsKey("resultInfo")) {
            resultInfo = GsonManager.parseJson2Bean(object.getString("resultInfo"), LuckGoldsInfo.class);
        }

    }

    @Nullable
    public final String getFromUserId() {
        return fromUserId;
    }

    @Nullable
    public final String getToUserId() {
        return toUserId;
    }

    @Nullable
    public final String getAnimationUrl() {
        return animationUrl;
    }

    @Nullable
    public final String getTimes() {
        return times;
    }

    @Nullable
    public final String getFromUserHeadImg() {
        return fromUserHeadImg;
    }

    @Nullable
    public final String getContinueId() {
        return continueId;
    }

    @Nullable
    public final String getContinueTimes() {
        return continueTimes;
    }

    @Nullable
    public final String getNickName() {
        return nickName;
    }

    @Nullable
    public final LuckGoldsInfo getResultInfo() {
        return resultInfo;
    }

    public final void setFromUserId(@Nullable String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final void setToUserId(@Nullable String toUserId) {
        this.toUserId = toUserId;
    }

    public final void setAnimationUrl(@Nullable String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public final void setTimes(@Nullable String times) {
        this.times = times;
    }

    public final void setFromUserHeadImg(@Nullable String fromUserHeadImg) {
        this.fromUserHeadImg = fromUserHeadImg;
    }

    public final void setContinueId(@Nullable String continueId) {
        this.continueId = continueId;
    }

    public final void setContinueTimes(@Nullable String continueTimes) {
        this.continueTimes = continueTimes;
    }

    public final void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    public final void setResultInfo(@Nullable LuckGoldsInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    @Override
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public BurstGiftAnimAttachment() {
        super(CustomAttachmentType.burstGiftView);
    }
}
