/*
 * Reads an invitation id, a nickname and another user's id from a JSONObject. packData returns
 * null, so only parsing fills these fields.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class ChatRoomInviteMicAttachment extends CustomAttachment {


    public String nickName;

    public String otherUserId;
    public String invitationId;

    public ChatRoomInviteMicAttachment() {
        super(CustomAttachmentType.inviteMic);
    }

    @Override
    public JSONObject packData() {
        return null;
    }

    @Override
    public void parseData(JSONObject data) {
        invitationId = data.getString("invitationId");
        nickName = data.getString("nickName");
        otherUserId = data.getString("otherUserId");

    }
}
