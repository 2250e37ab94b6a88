package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

/**
 * 名片分享
 */
public class UserShareAttachment extends CustomAttachment {
    public String userId;  //用户ID
    public String content;
    public String image;
    public String title;

    public UserShareAttachment() {
        // Registered under type 114.
        super(CustomAttachmentType.userShare);
    }

    @Override
    public JSONObject packData() {
        JSONObject obj = new JSONObject();
        obj.put("userId", userId);
        obj.put("image", image);
        obj.put("title", title);
        obj.put("content", content);
        return obj;
    }

    @Override
    public void parseData(JSONObject data) {
        userId = data.getString("userId");
        image = data.getString("image");
        title = data.getString("title");
        content = data.getString("content");
    }
}
