/*
 * Carries a game-table invitation of type chatMessageDominoInvite between public fields and a
 * JSONObject, using the same keys as the billiards invitation. packData writes all fields.
 * parseData overwrites a field only when its key is present and rebuilds headImageList from JSON
 * text.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ChatRoomMessageDominoInviteAttachment extends CustomAttachment {

    public String tableId;
    public String content;
    public String identityId;//职位身份
    public String nickName;
    public String headImage;
    public String userId;
    public String gameTableType;
    /**
     * Stored and sent as text; it is never parsed here.
     */
    public String rewardGoldsJson;
    public int seatsNum;
    public List<String> headImageList;


    public ChatRoomMessageDominoInviteAttachment() {
        super(CustomAttachmentType.chatMessageDominoInvite);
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
        // An unset seatsNum is sent as 0 because the int field is always written.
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
        // Testing get(...) != null also rejects an explicit JSON null, which getInteger would
        // return as null and which would then fail to unbox into the int field.
        if (data.get("seatsNum") != null) {
            seatsNum = data.getInteger("seatsNum");
        }
        if (data.containsKey("rewardGoldsJson")) {
            rewardGoldsJson = data.getString("rewardGoldsJson");
        }
        // The list that packData put as an array is read back as its JSON text and converted by
        // GsonManager.parseJson2List with a List<String> type token.
        if (data.containsKey("headImageList")) {
            List<String> list = GsonManager.parseJson2List(data.getString("headImageList"), new TypeToken<List<String>>() {
            }.getType());
            headImageList = list;
        }
    }
}
