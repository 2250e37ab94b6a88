/*
 * Greeting from a friend match, carrying the other user's nickname, avatar and id. packData writes
 * the three fields under keys matching their names, and parseData reads them back.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class FriendMatchGreetAttachment extends CustomAttachment {
    public String nickName;
    public String avatar;
    public String userId;

    public FriendMatchGreetAttachment() {
        super(CustomAttachmentType.friendMatchGreet);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("nickName", nickName);
        data.put("avatar", avatar);
        data.put("userId", userId);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Keys are read unconditionally, so a missing key sets its field to null instead of
        // keeping an earlier value.
        nickName = data.getString("nickName");
        avatar = data.getString("avatar");
        userId = data.getString("userId");
    }
}
