/*
 * Carries a room invitation as a custom chat attachment tagged
 * CustomAttachmentType.roomNewLudoInvite. The nine public fields are set by callers. packData
 * serialises them into a JSONObject keyed by field name, and parseData restores them from one. The
 * two methods share their key strings, so both must change together for fields to survive a round
 * trip.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class P2PNewLudoInviteAttachment extends CustomAttachment {
    public String title;

    public String content;

    public String roomId;

    public String tableId;
    
    public String inviteId;

    public String inviteFromNickName;

    /**
     * Primitive int, so it is 0 until assigned or parsed.
     */
    public int inviteFromIdentity;

    public String roomPwd;

    public String gameTableType;

    public P2PNewLudoInviteAttachment() {
        super(CustomAttachmentType.roomNewLudoInvite);
    }

    /**
     * Emits all nine keys on every call, even when a string field is still null.
     */
    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("content", content);
        data.put("roomId", roomId);
        data.put("tableId", tableId);
        data.put("inviteId", inviteId);
        data.put("inviteFromNickName", inviteFromNickName);
        data.put("inviteFromIdentity", inviteFromIdentity);
        data.put("roomPwd", roomPwd);
        data.put("gameTableType", gameTableType);
        return data;
    }

    /**
     * Updates only fields whose key is present, so absent keys keep earlier values. For example,
     * parsing {"roomId":"r1"} into a new object sets roomId and leaves inviteFromIdentity 0 and
     * the other strings null.
     */
    @Override
    public void parseData(JSONObject data) {
        if(data.containsKey("title"))
            title = data.getString("title");
        if(data.containsKey("content"))
            content = data.getString("content");
        if(data.containsKey("roomId"))
            roomId = data.getString("roomId");
        if(data.containsKey("tableId"))
            tableId = data.getString("tableId");
        if(data.containsKey("inviteId"))
            inviteId = data.getString("inviteId");
        if(data.containsKey("inviteFromNickName"))
            inviteFromNickName = data.getString("inviteFromNickName");
        if(data.containsKey("inviteFromIdentity"))
            inviteFromIdentity = data.getIntValue("inviteFromIdentity");
        if(data.containsKey("roomPwd"))
            roomPwd = data.getString("roomPwd");
        if(data.containsKey("gameTableType"))
            gameTableType = data.getString("gameTableType");
    }
}
