/*
 * Carries a store give-away notice as a custom chat attachment tagged
 * CustomAttachmentType.storeGiveAway. Its four string fields map one-to-one onto JSON keys of the
 * same name in both packData and parseData.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class P2PStoreGiveAwayAttachment extends CustomAttachment {
    public String image;

    public String dressId;

    public String content;

    public String msgType;

    public P2PStoreGiveAwayAttachment() {
        super(CustomAttachmentType.storeGiveAway);
    }

    /**
     * Writes all four keys on every call, even when a field is still null.
     */
    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("image", image);
        data.put("dressId", dressId);
        data.put("content", content);
        data.put("msgType", msgType);
        return data;
    }

    /**
     * Assigns only the fields whose key is present. For example, {"msgType":"1"} applied to a
     * fresh object leaves image, dressId and content null.
     */
    @Override
    public void parseData(JSONObject data) {
        if(data.containsKey("image"))
            image = data.getString("image");
        if(data.containsKey("dressId"))
            dressId = data.getString("dressId");
        if(data.containsKey("content"))
            content = data.getString("content");
        if(data.containsKey("msgType"))
            msgType = data.getString("msgType");
    }
}
