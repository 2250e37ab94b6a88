/*
 * Packs a room invitation's room id, invitation id and inviter details into a JSONObject and reads
 * them back under the same keys.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class ChatRoomLudoInviteAttachment extends CustomAttachment {

    public String roomId;

    public String inviteId;
    // 角色身份
    public int inviteFromIdentity;
    public String inviteFromNickName;


    public ChatRoomLudoInviteAttachment() {
        super(CustomAttachmentType.roomLudoInvite);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("roomId", roomId);
        data.put("inviteId", inviteId);
        data.put("inviteFromIdentity", inviteFromIdentity);
        data.put("inviteFromNickName", inviteFromNickName);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        roomId = data.getString("roomId");
        if (data.containsKey("inviteId")) {
            inviteId = data.getString("inviteId");
        }
        if (data.containsKey("inviteFromIdentity")) {
            inviteFromIdentity = data.getIntValue("inviteFromIdentity");
        }
        if (data.containsKey("inviteFromNickName")) {
            inviteFromNickName = data.getString("inviteFromNickName");
        }

    }
}
