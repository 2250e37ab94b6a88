/*
 * Copies four activity strings to and from a JSONObject, under keys equal to the field names.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class ChatRedEnvelopeRainAttachment extends CustomAttachment {

    public String activityType; //活动类型
    public String activityId; //活动id
    public String showTime; //炫总时间
    public String imgBg; //炫耀背景图路径

    public ChatRedEnvelopeRainAttachment() {
        super(CustomAttachmentType.redEnvelopeRain);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("activityType",activityType);
        data.put("activityId",activityId);
        data.put("showTime",showTime);
        data.put("imgBg",imgBg);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        activityType = data.getString("activityType");
        activityId = data.getString("activityId");
        showTime = data.getString("showTime");
        imgBg = data.getString("imgBg");
    }
}
