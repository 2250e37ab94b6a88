/*
 * Carries an invite to a Ludo game table inside a chat message. The constructor tags it with
 * CustomAttachmentType.chatMessageNewLudoInvite. packData copies every public field into a
 * fastjson object, using the field name as the key. parseData reads them back and overwrites a
 * field only when its key is present, so a missing key keeps the previous value (null, or 0 for
 * seatsNum).
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ChatRoomMessageNewLudoInviteAttachment extends CustomAttachment {
    public String headImage;
    public String content;
    public String nickName;
    public String tableId;
    public String identityId;
    public String userId;
    public String gameTableType;
    public int seatsNum;
    /**
     * Stored and sent as raw text; neither method parses its contents.
     */
    public String rewardGoldsJson;
    /**
     * packData puts this as a list object, while parseData reads the value back as a string and
     * hands that text to Gson.
     */
    public List<String> headImageList;

    public ChatRoomMessageNewLudoInviteAttachment() {
        super(CustomAttachmentType.chatMessageNewLudoInvite);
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
        // seatsNum is an int, so a key that is present but holds null must be skipped; otherwise
        // getInteger's null result would be unboxed into the primitive field.
        if (data.get("seatsNum") != null) {
            seatsNum = data.getInteger("seatsNum");
        }
        if (data.containsKey("rewardGoldsJson")) {
            rewardGoldsJson = data.getString("rewardGoldsJson");
        }
        if (data.containsKey("headImageList")) {
            // The anonymous TypeToken subclass keeps the generic List<String> type at runtime, so
            // Gson knows to build string elements.
            headImageList = GsonManager.parseJson2List(data.getString("headImageList"), new TypeToken<List<String>>() {
            }.getType());
        }
    }
}
