/*
 * Carries a chat room video-mode switch as a VCR_VIDEO_MODE_ON_OFF attachment with a status code,
 * a version and a time. packData and parseData use the same three keys, so a packed object parses
 * back to the same field values.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 视频模式开关
 */
public final class VCRVideoModeOnOffAttachment extends CustomAttachment {
    private long version;
    private int videoModeStatus;
    private long time;

    public VCRVideoModeOnOffAttachment() {
        super(CustomAttachmentType.VCR_VIDEO_MODE_ON_OFF);
    }

    public final long getVersion() {
        return this.version;
    }

    public final void setVersion(long version) {
        this.version = version;
    }

    public final int getVideoModeStatus() {
        return this.videoModeStatus;
    }

    public final void setVideoModeStatus(int videoModeStatus) {
        this.videoModeStatus = videoModeStatus;
    }

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    @Override
    @NotNull
    public JSONObject packData() {
        // Writes the same keys parseData reads; for example status 1, version 5 and time 1000 pack
        // to {videoModeStatus:1, version:5, time:1000}.
        JSONObject object = new JSONObject();
        object.put("videoModeStatus", videoModeStatus);
        object.put("version", version);
        object.put("time", time);
        return object;
    }

    @Override
    public void parseData(@Nullable JSONObject data) {
        // A null data object leaves every field unchanged, and an absent key sets its field to 0.
        if (data != null) {
            this.version = data.getLongValue("version");
            this.videoModeStatus = data.getIntValue("videoModeStatus");
            this.time = data.getLongValue("time");
        }
    }
}
