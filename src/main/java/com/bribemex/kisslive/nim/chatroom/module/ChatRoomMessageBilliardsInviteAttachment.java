/*
 * Moves a game-table invitation between public fields and a JSONObject. packData writes every
 * field and adds headImageList as a list. parseData reads only the keys present, so absent keys
 * keep their prior values, and it rebuilds headImageList from its JSON text through
 * GsonManager.parseJson2List.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ChatRoomMessageBilliardsInviteAttachment extends CustomAttachment {

    public String tableId;
    public String content;
    public String identityId;//职位身份
    public String nickName;
    public String headImage;
    public String userId;
    public String gameTableType;
    public int seatsNum;
    /**
     * Kept as raw text; neither method parses it.
     */
    public String rewardGoldsJson;
    public List<String> headImageList;


    public ChatRoomMessageBilliardsInviteAttachment() {
        super(CustomAttachmentType.chatMessageBilliardsInvite);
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
        // seatsNum is always written, so a value that was never set goes out as 0.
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
        // Checks the value rather than the key because getInteger returns an Integer that is
        // unboxed into the int field. A present but null seatsNum would otherwise throw.
        if (data.get("seatsNum") != null) {
            seatsNum = data.getInteger("seatsNum");
        }
        if (data.containsKey("rewardGoldsJson")) {
            rewardGoldsJson = data.getString("rewardGoldsJson");
        }
        // fastjson's getString gives the list's JSON text, for example ["a","b"], which
        // parseJson2List turns back into a List<String>. This is how the list that packData put as
        // an array is restored.
        if (data.containsKey("headImageList")) {
            List<String> list = GsonManager.parseJson2List(data.getString("headImageList"), new TypeToken<List<String>>() {
            }.getType());
            headImageList = list;
        }
    }
}
