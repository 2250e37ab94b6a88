/*
 * Carries a greeting sender's nick name, avatar and user id. packData and parseData use the same
 * three keys, so a packed object parses back to the same values.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class SweetGreetAttachment extends CustomAttachment {

    public String nickName;
    public String avatar;
    public String userId;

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
        // data is dereferenced without a null check, so parseData needs a non-null payload; absent
        // keys become null.
        nickName = data.getString("nickName");
        avatar = data.getString("avatar");
        userId = data.getString("userId");
    }

    public SweetGreetAttachment() {
        super(CustomAttachmentType.sweetGreet);
    }


}
