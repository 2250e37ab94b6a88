/*
 * Carries an Umo game-table invite in a chat message, tagged with
 * CustomAttachmentType.chatMessageUmoInvite. It uses the same field set and key names as the Ludo
 * invite, so the two differ only in type. packData writes each public field under its own name.
 * parseData assigns a field only if the incoming object has that key, leaving the others
 * untouched.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ChatRoomMessageUmoInviteAttachment extends CustomAttachment {
    public String headImage;
    public String content;
    public String nickName;
    public String tableId;
    public String identityId;
    public String userId;
    public String gameTableType;
    public int seatsNum;
    /**
     * Kept as opaque text; nothing in this class interprets it.
     */
    public String rewardGoldsJson;
    /**
     * Written as a list by packData but read as a JSON string in parseData, then converted by
     * Gson.
     */
    public List<String> headImageList;

    public ChatRoomMessageUmoInviteAttachment() {
        super(CustomAttachmentType.chatMessageUmoInvite);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("tableId", tableId);
        data.put("content", content);
        data.put("identityId", identityId);
        data.put("tableId", tableId);
        data.put("nickName", nickName);
        data.put("headImage", headImage);
        data.put("userId", userId);
        data.put("gameTableType", gameTableType);
        data.put("seatsNum", seatsNum);
        data.put("rewardGoldsJson", rewardGoldsJson);
        data.put("headImageList", headImageList);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (data.containsKey("tableId")) {
            tableId = data.getString("tableId");
        }
        if (data.containsKey("content")) {
            content = data.getString("content");
        }
        if (data.containsKey("identityId")) {
            identityId = data.getString("identityId");
        }
        if (data.containsKey("nickName")) {
            nickName = data.getString("nickName");
        }
        if (data.containsKey("headImage")) {
            headImage = data.getString("headImage");
        }
        if (data.containsKey("userId")) {
            userId = data.getString("userId");
        }
        if (data.containsKey("gameTableType")) {
            gameTableType = data.getString("gameTableType");
        }
        // The null check, rather than containsKey, keeps a JSON null from being unboxed into the
        // int field.
        if (data.get("seatsNum") != null) {
            seatsNum = data.getInteger("seatsNum");
        }
        if (data.containsKey("rewardGoldsJson")) {
            rewardGoldsJson = data.getString("rewardGoldsJson");
        }
        if (data.containsKey("headImageList")) {
            // TypeToken keeps the List<String> element type so Gson produces strings.
            headImageList = GsonManager.parseJson2List(data.getString("headImageList"), new TypeToken<List<String>>() {
            }.getType());
        }
    }
}
