package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

/**
 * 房间分享
 */
public class RoomShareAttachment extends CustomAttachment {
    public String roomId;  //房间ID
    public String content;
    public String image;
    public String title;

    public RoomShareAttachment() {
        // Registered under type 113.
        super(CustomAttachmentType.roomShare);
    }

    @Override
    public JSONObject packData() {
        JSONObject obj = new JSONObject();
        obj.put("roomId", roomId);
        obj.put("image", image);
        obj.put("title", title);
        obj.put("content", content);
        return obj;
    }

    @Override
    public void parseData(JSONObject data) {
        roomId = data.getString("roomId");
        image = data.getString("image");
        title = data.getString("title");
        content = data.getString("content");
    }
}
