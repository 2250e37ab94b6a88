/*
 * Turns a room invitation into a JSONObject and back. The four room strings are always written and
 * read. The inviter fields and tagColor are read only when their key is present. The two maps
 * travel as JSON strings made by GsonManager.parseMap2Json and rebuilt by
 * GsonManager.parseJson2Map2.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ChatRoomInviteAttachment extends CustomAttachment {

    public String roomId;
    public String roomName;
    public String roomIntroduce;
    public String roomCoverImage;
    public String inviteId;
    // 角色身份
    public int inviteFromIdentity;
    public String inviteFromNickName;
    /**
     * Parsed with a HashMap<String, String> type token, so the values read back are requested as
     * strings even though the field type allows any object.
     */
    public Map<String, Object> inviteContent;
    public Map<String, Object> tagName;
    public String tagColor;

    public ChatRoomInviteAttachment() {
        super(CustomAttachmentType.roomInvite);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("roomId", roomId);
        data.put("roomName", roomName);
        data.put("roomIntroduce", roomIntroduce);
        data.put("roomCoverImage", roomCoverImage);
        data.put("inviteId", inviteId);
        data.put("inviteFromIdentity", inviteFromIdentity);
        data.put("inviteFromNickName", inviteFromNickName);
        // Null maps are skipped, so the inviteContent and tagName keys appear only when a map was
        // set.
        if (inviteContent != null) {
            data.put("inviteContent", GsonManager.parseMap2Json(inviteContent));
        }
        if (tagName != null) {
            data.put("tagName", GsonManager.parseMap2Json(tagName));
        }
        data.put("tagColor", tagColor);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // data must not be null. These four fields are replaced on every call and become null when
        // their key is absent. The fields below keep their previous values when their key is
        // missing, and inviteFromIdentity starts at 0.
        roomId = data.getString("roomId");
        roomName = data.getString("roomName");
        roomIntroduce = data.getString("roomIntroduce");
        roomCoverImage = data.getString("roomCoverImage");
        if (data.containsKey("inviteId")) {
            inviteId = data.getString("inviteId");
        }
        if (data.containsKey("inviteFromIdentity")) {
            inviteFromIdentity = data.getIntValue("inviteFromIdentity");
        }
        if (data.containsKey("inviteFromNickName")) {
            inviteFromNickName = data.getString("inviteFromNickName");
        }
        if (data.containsKey("inviteContent")) {
            // A parse failure is swallowed without logging and leaves inviteContent as it was.
            // tagName below is handled the same way.
            try {
                inviteContent = GsonManager.parseJson2Map2(data.getString("inviteContent"), new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {

            }

        }
        if (data.containsKey("tagName")) {
            try {
                tagName = GsonManager.parseJson2Map2(data.getString("tagName"), new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {

            }
        }

        if (data.containsKey("tagColor")) {
            tagColor = data.getString("tagColor");
        }
    }
}
