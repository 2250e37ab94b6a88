package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

/**
 * 动态分享
 */
public class DynamicShareAttachment extends CustomAttachment {
    public String dynamicId;  //动态ID
    public String content;
    public String image;
    public String title;

    public DynamicShareAttachment() {
        // Registered under type 116.
        super(CustomAttachmentType.dynamicShare);
    }

    @Override
    public JSONObject packData() {
        JSONObject obj = new JSONObject();
        obj.put("dynamicId", dynamicId);
        obj.put("image", image);
        obj.put("title", title);
        obj.put("content", content);
        return obj;
    }

    @Override
    public void parseData(JSONObject data) {
        dynamicId = data.getString("dynamicId");
        image = data.getString("image");
        title = data.getString("title");
        content = data.getString("content");
    }
}
