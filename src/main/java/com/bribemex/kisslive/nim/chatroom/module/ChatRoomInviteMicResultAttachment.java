/*
 * Reads a nickname, another user's id and a status string from a JSONObject. packData returns
 * null, so parsing is the only way data enters.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class ChatRoomInviteMicResultAttachment extends CustomAttachment {


    public String nickName;

    public String otherUserId;
    public String status;//状态

    public ChatRoomInviteMicResultAttachment() {
        super(CustomAttachmentType.inviteMicResult);
    }

    @Override
    public JSONObject packData() {
        return null;
    }

    @Override
    public void parseData(JSONObject data) {
        nickName = data.getString("nickName");
        otherUserId = data.getString("otherUserId");
        status = data.getString("status");
    }
}
