package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

/**
 * 滚动炫耀
 */
public class ChatRedEnvelopeRainStreamerAttachment extends RoomStreamerAttachment {

    public String activityType; //活动类型
    public String activityId; //活动id
    public String showTime; //炫总时间
    public String svgaBgNew; //炫耀背景图路径
    public String imgBg; //内容后面的图片底图
    public String avatar; //头像
    public String roomId; //房间Id
    public String svgaBgNewUrl; //炫耀背景图路径

    /**
     * Passes its value to RoomStreamerAttachment rather than straight to CustomAttachment.
     */
    public ChatRedEnvelopeRainStreamerAttachment() {
        super(CustomAttachmentType.redEnvelopeRainStreamer);
    }

    /**
     * svgaBgNew and svgaBgNewUrl are separate keys and both are written and read. A new field must
     * be added to packData and parseData together.
     */
    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("activityType",activityType);
        data.put("activityId",activityId);
        data.put("showTime",showTime);
        data.put("svgaBgNew",svgaBgNew);
        data.put("imgBg",imgBg);
        data.put("avatar",avatar);
        data.put("roomId",roomId);
        data.put("svgaBgNewUrl",svgaBgNewUrl);
        return data;
    }

    /**
     * Missing keys become null. data must not be null. The streamer fields this class shares by name with
     * RoomStreamerAttachment (room, avatar, animation) and its text are read into that class too, where the room's
     * streamer views read them.
     */
    @Override
    public void parseData(JSONObject data) {
        super.parseData(data);
        activityType = data.getString("activityType");
        activityId = data.getString("activityId");
        showTime = data.getString("showTime");
        svgaBgNew = data.getString("svgaBgNew");
        imgBg = data.getString("imgBg");
        avatar = data.getString("avatar");
        roomId = data.getString("roomId");
        svgaBgNewUrl = data.getString("svgaBgNewUrl");
    }
}
