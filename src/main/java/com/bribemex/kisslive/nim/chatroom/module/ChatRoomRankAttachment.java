/*
 * Rank notice typed CustomAttachmentType.chatRoomRank. packData stores rankType and rankIng under
 * keys of the same names, and parseData reads both back.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class ChatRoomRankAttachment extends CustomAttachment {
    public String rankIng;
    public int rankType;

    public ChatRoomRankAttachment() {
        super(CustomAttachmentType.chatRoomRank);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("rankType", rankType);
        data.put("rankIng", rankIng);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Both keys are read without presence checks, so rankType must be present: the Integer
        // from getInteger is unboxed into the int field.
        rankType = data.getInteger("rankType");
        rankIng = data.getString("rankIng");
    }
}
