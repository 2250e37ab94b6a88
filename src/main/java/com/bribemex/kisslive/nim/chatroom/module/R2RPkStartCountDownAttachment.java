/*
 * Carries a user name and a user head value for a custom chat-room message built with the literal
 * type code 277. packData writes both values into JSON and parseData reads them back.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;

//消息附件
public class R2RPkStartCountDownAttachment extends CustomAttachment {

    public String userName;

    public String userHead;

    @Override
    public JSONObject packData() {
        // Both keys are always written, even when null, so parseData on this output restores the
        // same two values.
        JSONObject data = new JSONObject();
        data.put("userName", userName);
        data.put("userHead", userHead);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // A field changes only when its key is present, so a payload without userHead keeps the
        // earlier userHead.
        if (data.containsKey("userName")){
            userName = data.getString("userName");
        }
        if (data.containsKey("userHead")){
            userHead = data.getString("userHead");
        }

    }

    public R2RPkStartCountDownAttachment() {
        super(277);
    }
}
